package com.ralreza.richlegai.ui.cases

/**
 * Returns at once while any load runs or no pages remain.
 */
private suspend fun loadMoreCases(viewModel: CaseListViewModel) {
  viewModel.loadMore()
}
