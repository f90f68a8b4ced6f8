package com.ralreza.richlegai.ui.cases

// Reader body items carry no content type.
private class ReaderBodyItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The item is still read, so an out-of-range index throws, yet the type is always null.
        @Suppress("UNUSED_EXPRESSION")
        items[p1]
        return null
    }
}
