package com.ralreza.richlegai.ui.todo

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Same rule as ItemKeyAt: an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
