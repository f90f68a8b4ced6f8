package com.ralreza.richlegai.ui.todo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.util.TodoEvents
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class TodoListViewModel : ViewModel() {

    internal val repository = TodoRepository()

    var items by mutableStateOf<List<TodoItem>>(emptyList())
        internal set
    var isLoading by mutableStateOf(false)
        private set
    var isLoadingMore by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        internal set
    var hasMore by mutableStateOf(false)
        private set
    var selectedFilter by mutableStateOf("全部")
        private set
    var savingIds by mutableStateOf(emptySet<Long>())
        internal set

    private var currentPage = 1
    private var total = 0
    private val pageSize = 20
    private var loadJob: Job? = null

    init {
        load()
        // Reload whenever todos change elsewhere in the app
        viewModelScope.launch { TodoEvents.changes.collect { load() } }
    }

    fun selectFilter(filter: String) {
        selectedFilter = filter
        load()
    }

    fun load() {
        // A newer load replaces a load or loadMore still in flight, so an older answer cannot land.
        loadJob?.cancel()
        // A cancelled loadMore never reaches its own reset, so the flag is cleared here.
        isLoadingMore = false
        loadJob = viewModelScope.launch {
            isLoading = true
            errorMessage = null
            currentPage = 1
            val result = repository.getPage(buildFilterParams(), 1, pageSize)
            // Throws if this job was cancelled while getPage ran, so a stale page never overwrites
            // newer state.
            ensureActive()
            result.onSuccess { pageResult ->
                items = pageResult.list
                total = pageResult.total.toInt()
                // For example, 20 items loaded of a total of 45 leaves hasMore true.
                hasMore = items.size < total
            }.onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    fun loadMore() {
        // Blocks overlapping page requests while either kind of load is running.
        if (isLoadingMore || isLoading || !hasMore) return
        loadJob = viewModelScope.launch {
            isLoadingMore = true
            val nextPage = currentPage + 1
            repository.getPage(buildFilterParams(), nextPage, pageSize).also { ensureActive() }.onSuccess { pageResult ->
                currentPage = nextPage
                val existingIds = items.map { it.id }.toSet()
                // Drops ids already shown, which can happen when the server's list shifts between
                // pages.
                val newItems = pageResult.list.filter { it.id !in existingIds }
                items = items + newItems
                total = pageResult.total.toInt()
                hasMore = items.size < total
            }
            isLoadingMore = false
        }
    }

    fun toggle(item: TodoItem) {
        // Ignores repeated toggles until the pending save for this id finishes.
        if (savingIds.contains(item.id)) return
        // Status 2 counts as done: any other status becomes 2, and 2 becomes 0.
        val targetDone = item.status != 2
        savingIds = savingIds + item.id
        // Optimistic update, reverted if saving fails
        items = items.map {
            if (it.id == item.id) it.copy(status = if (targetDone) 2 else 0) else it
        }
        viewModelScope.launch {
            val result = if (targetDone) repository.complete(item.id) else repository.reopen(item.id)
            if (result.isFailure) {
                // Restores the status captured when toggle was called.
                items = items.map { if (it.id == item.id) it.copy(status = item.status) else it }
                errorMessage = "保存失败，已恢复"
            }
            // Reminders, the calendar and other lists follow the saved status.
            if (result.isSuccess) TodoEvents.notifyChanged()
            savingIds = savingIds - item.id
        }
    }

    private fun buildFilterParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        // Every filter except "已完成" excludes status 2, and an unmatched filter sends no
        // parameters.
        when (selectedFilter) {
            "全部" -> {
                params["statusNotEqual"] = "2"
            }
            "重要" -> {
                params["priority"] = "HIGH"
                params["statusNotEqual"] = "2"
            }
            "今日" -> {
                // Uses the ISO yyyy-MM-dd form as both bounds, so only items due on the device's
                // current date match.
                val today = LocalDate.now().toString()
                params["dueDateStart"] = today
                params["dueDateEnd"] = today
                params["statusNotEqual"] = "2"
            }
            "已完成" -> {
                params["status"] = "2"
            }
        }
        return params
    }
}
