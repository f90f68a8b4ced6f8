package com.ralreza.richlegai.ui.cases

import com.ralreza.richlegai.model.TodoItem

/**
 * Maps a list index to the caller's key for the item there.
 */
internal class CaseTodoListItemsKey(
    private val key: (TodoItem) -> Any?,
    private val items: List<TodoItem>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any?
    {
        // Index must be within items, or List.get throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
