/*
 * Holds one matter's activity log as Compose state and loads it 15 rows per page. The constructor
 * runs loadFirst, which resets to page 1 and replaces the list. loadMore appends the next page
 * only while no load is running and hasMore is true. Both derive hasMore by comparing the loaded
 * count with the server's total.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.ActivityLogRepository
import com.ralreza.richlegai.model.ActivityLog
import kotlinx.coroutines.launch

/**
 * 按页加载某事项的活动记录（每页 15 条），loadMore 追加下一页。
 */
class ActivityTimelineViewModel(private val matterId: Long) : ViewModel() {

    private val repo = ActivityLogRepository()
    private val pageSize = 15
    /**
     * Advances only after a page loads, so a failed loadMore asks for the same page again.
     */
    private var currentPage = 1

    var items by mutableStateOf<List<ActivityLog>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var isLoadingMore by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    var hasMore by mutableStateOf(false)
        private set

    private var total: Long = 0

    init {
        loadFirst()
    }

    fun loadFirst() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            currentPage = 1
            repo.page(matterId, 1, pageSize)
                .onSuccess { result ->
                    items = result.list
                    total = result.total
                    // For example, 15 loaded rows against a total of 40 leaves hasMore true, while
                    // 40 of 40 sets it false.
                    hasMore = items.size < total
                }
                .onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    fun loadMore() {
        if (isLoadingMore || isLoading || !hasMore) return
        viewModelScope.launch {
            isLoadingMore = true
            errorMessage = null
            val next = currentPage + 1
            repo.page(matterId, next, pageSize)
                .onSuccess { result ->
                    currentPage = next
                    // 防重复：过滤 ID 已存在的记录
                    val existingIds = items.map { it.id }.toSet()
                    items = items + result.list.filter { it.id !in existingIds }
                    total = result.total
                    hasMore = items.size < total
                }
                // The list offers a retry of the same page in place of its spinner.
                .onFailure { errorMessage = it.message }
            // Cleared after both success and failure, so loadMore can run again.
            isLoadingMore = false
        }
    }
}
