package com.ralreza.richlegai.ui.cases

import com.ralreza.richlegai.model.TodoItem

/**
 * Resolves a list index to the content type of that item.
 */
internal class CaseTodoListItemsContentType(
    private val contentType: (TodoItem) -> Any?,
    private val items: List<TodoItem>
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any?
    {
        return contentType(items[index])
    }
}
