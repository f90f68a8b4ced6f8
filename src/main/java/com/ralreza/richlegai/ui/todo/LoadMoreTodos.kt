package com.ralreza.richlegai.ui.todo

/**
 * Any guard against repeated or overlapping loads has to live in loadMore.
 */
fun loadMoreTodos(viewModel: TodoListViewModel) = viewModel.loadMore()
