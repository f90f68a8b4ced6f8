/*
 * Sends one engagement update through the repository and writes the outcome into two dialog state
 * holders. onSaved runs only when the update succeeds.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.MutableState
import com.ralreza.richlegai.data.repository.EngagementRepository
import com.ralreza.richlegai.model.EngagementSaveReq

/** Submits an engagement edit, then updates the dialog's error and submitting state. */
internal suspend fun saveEngagementEdit(
    repo: EngagementRepository,
    req: EngagementSaveReq,
    onSaved: () -> Unit,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
) {
    val result = repo.update(req)
    if (result.isSuccess) {
        onSaved()
    }
    result.exceptionOrNull()?.let { errorMessage.value = it.message }
    // Reset on both success and failure, so submitting always ends. On success, errorMessage keeps
    // whatever value it held before.
    isSubmitting.value = false
}
