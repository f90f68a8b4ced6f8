/*
 * Holds Compose state for a matter's engagement screen. load fetches the matter's engagement list,
 * keeps only the first entry, then fetches that entry's detail. The derived properties read detail
 * first and fall back to the list entry, so a status can show without a detail. deleteTerm reloads
 * after success and reports failures in actionError, which is kept apart from load's errorMessage.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.EngagementRepository
import com.ralreza.richlegai.model.Engagement
import com.ralreza.richlegai.model.EngagementDetail
import com.ralreza.richlegai.model.EngagementTerm
import kotlinx.coroutines.launch

class EngagementViewModel(private val matterId: Long) : ViewModel() {
    private val repo = EngagementRepository()

    var engagement by mutableStateOf<Engagement?>(null)
        private set
    var detail by mutableStateOf<EngagementDetail?>(null)
        private set
    var isLoading by mutableStateOf(true)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    var actionError by mutableStateOf<String?>(null)
        private set

    val terms: List<EngagementTerm>
        get() = detail?.terms ?: emptyList()

    val statusValue: String?
        get() = detail?.status ?: engagement?.status

    val isRenewable: Boolean
        get() = statusValue == "ACTIVE"

    val nonRenewableHint: String?
        get() = when {
            // Gives null for ACTIVE, and also for any status other than INTAKE or TERMINATED,
            // including null.
            isRenewable -> null
            statusValue == "INTAKE" ->
                "承接中，请在桌面端完成签约后即可续约"
            statusValue == "TERMINATED" -> "委托已终止"
            else -> null
        }

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            // If the list call fails, the detail fetch is skipped, and engagement and detail keep
            // their earlier values.
            val listResult = repo.getList(matterId)
            listResult.onSuccess { list ->
                val first = list.firstOrNull()
                engagement = first
                // An empty list clears detail, so terms and statusValue stop reflecting an earlier
                // engagement.
                if (first == null) {
                    detail = null
                } else {
                    val detailResult = repo.getDetail(first.id)
                    detailResult.onSuccess { detail = it }
                    detailResult.exceptionOrNull()?.let { errorMessage = it.message }
                }
            }
            listResult.exceptionOrNull()?.let { errorMessage = it.message }
            isLoading = false
        }
    }

    fun deleteTerm(term: EngagementTerm) {
        viewModelScope.launch {
            val result = repo.deleteTerm(term.id)
            if (result.isSuccess) load()
            result.exceptionOrNull()?.let { actionError = it.message }
        }
    }

    fun clearActionError() {
        actionError = null
    }
}
