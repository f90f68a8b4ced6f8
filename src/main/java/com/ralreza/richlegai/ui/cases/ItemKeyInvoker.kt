package com.ralreza.richlegai.ui.cases

private class ItemKeyInvoker(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The key gets both index and item; i must be within items.
     */
    override fun invoke(i: Int): Any? = key(i, items[i])
}
