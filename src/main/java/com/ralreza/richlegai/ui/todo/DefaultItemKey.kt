package com.ralreza.richlegai.ui.todo

internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Null for every item, so a lazy list falls back to keying items by position.
     */
    override fun invoke(item: Any?): Any? = null
}
