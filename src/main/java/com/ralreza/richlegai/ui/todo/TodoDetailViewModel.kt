package com.ralreza.richlegai.ui.todo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.util.TodoEvents
import kotlinx.coroutines.launch

class TodoDetailViewModel(private val todoId: Long) : ViewModel() {

    private val repository = TodoRepository()

    var todo by mutableStateOf<TodoItem?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    var isToggling by mutableStateOf(false)
        private set

    var isDeleting by mutableStateOf(false)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    init {
        load()
        // Reload whenever any todo is reported as changed
        viewModelScope.launch {
            // This collection never ends on its own, so the coroutine lives until viewModelScope
            // is cancelled.
            TodoEvents.changes.collect { load() }
        }
    }

    fun load() {
        viewModelScope.launch {
            isLoading = true
            repository.get(todoId).onSuccess { todo = it }
                .onFailure { errorMessage = it.message }
            isLoading = false
        }
    }

    fun toggleComplete() {
        val current = todo ?: return
        // The flag is checked before launching, so a second call while a request is in flight
        // returns early.
        if (isToggling) return
        viewModelScope.launch {
            isToggling = true
            // A status of 2 takes the reopen path; any other status takes the complete path.
            val result = if (current.status == 2) {
                repository.reopen(todoId)
            } else {
                repository.complete(todoId)
            }
            result.onSuccess {
                load()
                TodoEvents.notifyChanged()
            }.onFailure { errorMessage = it.message }
            isToggling = false
        }
    }

    fun delete(onDone: () -> Unit) {
        if (isDeleting) return
        viewModelScope.launch {
            isDeleting = true
            repository.delete(todoId).onSuccess {
                TodoEvents.notifyChanged()
                // onDone runs only after a successful delete.
                onDone()
            }.onFailure { errorMessage = it.message }
            isDeleting = false
        }
    }
}
