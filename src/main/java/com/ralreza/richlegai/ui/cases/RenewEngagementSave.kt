/*
 * Sends one engagement renewal through the repository and writes the outcome into two dialog state
 * holders. onSaved runs only when the renewal succeeds.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.MutableState
import com.ralreza.richlegai.data.repository.EngagementRepository
import com.ralreza.richlegai.model.EngagementRenewReq

/** Submits a renewal, then updates the dialog's error and submitting state. */
internal suspend fun renewEngagement(
    repo: EngagementRepository,
    req: EngagementRenewReq,
    onSaved: () -> Unit,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
) {
    val result = repo.renew(req)
    if (result.isSuccess) {
        onSaved()
    }
    result.exceptionOrNull()?.let { errorMessage.value = it.message }
    // Reset whatever the result, so submitting always ends. A successful renewal does not clear an
    // earlier errorMessage.
    isSubmitting.value = false
}
