/*
 * Loads notifications into Compose state as soon as it is created, and shows them through a filter
 * chosen by label. load and markAllRead run in viewModelScope. The screen reads items, isLoading,
 * errorMessage and visibleItems, and changes to them trigger recomposition.
 */
package com.ralreza.richlegai.ui.notification

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.NotificationRepository
import com.ralreza.richlegai.model.NotificationItem
import kotlinx.coroutines.launch

class NotificationViewModel : ViewModel() {
    private val repository = NotificationRepository()

    var items by mutableStateOf<List<NotificationItem>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    /**
     * The default label "需行动" means only ACTION items show at first.
     */
    var selectedFilter by mutableStateOf("需行动")
        private set

    /**
     * Recomputed on every read; any label other than the two known ones shows all items.
     */
    val visibleItems: List<NotificationItem>
        get() = when (selectedFilter) {
            "需行动" -> items.filter { it.type == "ACTION" }
            "信息" -> items.filter { it.type == "INFO" }
            else -> items
        }

    init {
        load()
    }

    fun selectFilter(filter: String) {
        selectedFilter = filter
    }

    fun load() {
        viewModelScope.launch {
            // The old error is cleared before the request, and on failure the previous items are
            // kept.
            isLoading = true
            errorMessage = null
            repository.getPage()
                .onSuccess { page -> items = page.list }
                .onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            repository.readAll()
                .onSuccess {
                    // The read flags change locally only after the server call succeeds; a failure
                    // leaves items unchanged and sets no error.
                    items = items.map { it.copy(isRead = true) }
                }
        }
    }
}
