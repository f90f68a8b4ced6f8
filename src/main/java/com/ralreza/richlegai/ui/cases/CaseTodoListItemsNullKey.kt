package com.ralreza.richlegai.ui.cases

/**
 * Ignores its argument and always returns null, whatever item is passed.
 */
internal object CaseTodoListItemsNullKey : (Any?) -> Nothing?
{
    override fun invoke(item: Any?): Nothing?
    {
        return null
    }
}
