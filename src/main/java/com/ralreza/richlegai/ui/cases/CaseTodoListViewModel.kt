package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.util.TodoEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class CaseTodoListViewModel(private val matterId: Long) : ViewModel() {
    /**
     * Each entry's params are merged into every page request, so OPEN asks for status not equal to
     * 2, DONE for status 2, and ALL adds no status condition.
     */
    enum class Filter(val label: String, val params: Map<String, String>) {
        OPEN("未完成", mapOf("statusNotEqual" to "2")),
        DONE("已完成", mapOf("status" to "2")),
        ALL("全部", emptyMap());
    }

    private val repository = TodoRepository()
    var items by mutableStateOf(emptyList<TodoItem>())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var isLoadingMore by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    var hasMore by mutableStateOf(false)
        private set
    var selectedFilter by mutableStateOf(Filter.OPEN)
        private set
    /**
     * Ids whose save is still running; toggle ignores taps on these items so one item never has
     * two saves in flight.
     */
    var savingIds by mutableStateOf(emptySet<Long>())
        private set

    private var currentPage = 1
    private val pageSize = 20
    private var total = 0
    private var loadJob: Job? = null

    init {
        loadFirst()
        viewModelScope.launch {
            TodoEvents.changes.collect { loadFirst() }
        }
    }

    fun selectFilter(filter: Filter) {
        if (filter == selectedFilter) return
        selectedFilter = filter
        loadFirst()
    }

    fun loadFirst() {
        // A newer load replaces a load or loadMore still in flight, so an older answer cannot land.
        loadJob?.cancel()
        // A cancelled loadMore never reaches its own reset, so the flag is cleared here.
        isLoadingMore = false
        loadJob = viewModelScope.launch {
            isLoading = true
            errorMessage = null
            currentPage = 1
            repository.getPage(filterParams(), currentPage, pageSize)
                .also { ensureActive() }
                .onSuccess {
                    items = it.list
                    total = it.total.toInt()
                    // With total 45, the first page gives 20 items and hasMore true; after page 3
                    // the list reaches 45 and hasMore turns false.
                    hasMore = items.size < total
                }
                .onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    fun loadMore() {
        // loadMore only runs when no load of either kind is running and more rows exist.
        if (isLoadingMore || isLoading || !hasMore) return
        loadJob = viewModelScope.launch {
            isLoadingMore = true
            val next = currentPage + 1
            repository.getPage(filterParams(), next, pageSize).also { ensureActive() }.onSuccess { page ->
                currentPage = next
                // Rows already in the list are dropped by id, so an item that shifts between pages
                // is not shown twice.
                val existing = items.map { it.id }.toSet()
                items = items + page.list.filter { it.id !in existing }
                total = page.total.toInt()
                hasMore = items.size < total
            }
            isLoadingMore = false
        }
    }

    fun toggle(item: TodoItem) {
        if (item.id in savingIds) return
        // Any status other than 2 counts as open, so the tap completes it; an item at 2 is
        // reopened with status 0.
        val targetDone = item.status != 2
        savingIds = savingIds + item.id
        // Update the list right away; restored below if saving fails.
        items = items.map {
            if (it.id == item.id) it.copy(status = if (targetDone) 2 else 0) else it
        }
        viewModelScope.launch {
            val result = if (targetDone) repository.complete(item.id) else repository.reopen(item.id)
            if (result.isFailure) {
                items = items.map {
                    // Restores the status captured at the tap, not whatever the list holds now.
                    if (it.id == item.id) it.copy(status = item.status) else it
                }
                errorMessage = "保存失败，已恢复"
            }
            // Reminders, the calendar and other lists follow the saved status.
            if (result.isSuccess) TodoEvents.notifyChanged()
            savingIds = savingIds - item.id
        }
    }

    /**
     * For DONE and matter 7 this yields status=2 and matterId=7.
     */
    private fun filterParams(): Map<String, String> =
        selectedFilter.params + ("matterId" to matterId.toString())
}
