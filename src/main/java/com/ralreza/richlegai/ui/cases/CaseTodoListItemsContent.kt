package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.ui.todo.TodoRow

internal class CaseTodoListItemsContent(
    private val items: List<TodoItem>,
    private val viewModel: CaseTodoListViewModel,
    private val onTodoClick: (id: Long) -> Unit,
)
{
    // Row content for one entry of the lazy todo list
    val content: @Composable LazyItemScope.(index: Int) -> Unit = { index ->
        val todo: TodoItem = items[index]
        val saving = todo.id in viewModel.savingIds
        val onToggle =
            remember(viewModel, todo) {
                { viewModel.toggle(todo) }
            }
        val onClick =
            remember(onTodoClick, todo) {
                { onTodoClick(todo.id) }
            }
        TodoRow(
            todo,
            saving,
            false,
            onToggle,
            onClick,
        )
    }
}
