package com.ralreza.richlegai.ui.cases

// Maps an item index of the reader body list to its key.
private class ReaderBodyItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Passes both the index and its item to key. An index outside items throws.
     */
    override fun invoke(p1: Int): Any? = key(p1, items[p1])
}
