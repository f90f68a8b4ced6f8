package com.ralreza.richlegai.ui.cases

/**
 * Suspends until the view model's loadMore finishes, so callers need a coroutine.
 */
suspend fun loadMore(viewModel: CaseTodoListViewModel) = viewModel.loadMore()
