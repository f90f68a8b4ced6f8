package com.ralreza.richlegai.ui.cases

// 在协程中触发下一页加载。
private suspend fun ActivityTimelineViewModel.loadMoreFromTimeline() {
    // loadMore returns at once; the page fetch runs in viewModelScope.
    this.loadMore()
}
