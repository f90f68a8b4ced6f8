package com.ralreza.richlegai.ui.schedule

import androidx.compose.runtime.MutableState
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoSaveReq
import com.ralreza.richlegai.util.TodoEvents

internal suspend fun saveNewEvent(
        repository: TodoRepository,
        req: TodoSaveReq,
        onCreate: () -> Unit,
        errorMessage: MutableState<String?>,
        isLoading: MutableState<Boolean>
) {
    repository.create(req)
            .onSuccess {
                TodoEvents.notifyChanged()
                onCreate()
            }
            .onFailure { errorMessage.value = it.message }

    // Cleared after either outcome so the caller stops showing progress.
    isLoading.value = false
}
