package com.ralreza.richlegai.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralreza.richlegai.model.TodoItem

internal class TodoListItemContent(
    private val items: List<TodoItem>,
    private val viewModel: TodoListViewModel,
    private val onTodoClick: (Long) -> Unit
) {
    @Composable
    operator fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // index must be within items; otherwise this throws.
        val item = items[index]
        val saving = viewModel.savingIds.contains(item.id)
        // Keyed on item so the callback is rebuilt when this index shows another item, never
        // toggling a stale one.
        val onToggle = remember(viewModel, item) {
            { viewModel.toggle(item) }
        }
        val onClick = remember(onTodoClick, item) {
            { onTodoClick(item.id) }
        }
        TodoRow(item = item, isSaving = saving, true, onToggle = onToggle, onClick = onClick)
    }
}
