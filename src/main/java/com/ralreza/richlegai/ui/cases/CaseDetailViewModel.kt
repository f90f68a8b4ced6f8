/*
 * Holds the state of one case's detail screen as Compose-observable properties and fills it from
 * two repositories. Construction calls load, which fetches one bootstrap bundle for the case,
 * copies its parts into the state, and sets errorMessage when the call fails or returns no matter.
 * Once that finishes, a separate fetch gets the three most recent activities. refreshTabCounts
 * reloads only the counts, and the party getters derive both sides from the loaded parties list.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.ActivityLogRepository
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.model.ActivityLog
import com.ralreza.richlegai.model.Engagement
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.MatterParty
import com.ralreza.richlegai.model.MatterTabCounts
import com.ralreza.richlegai.model.ProceedingBrief
import kotlinx.coroutines.launch

class CaseDetailViewModel(private val caseId: Long) : ViewModel() {
    private val caseRepo = CaseRepository()
    private val activityRepo = ActivityLogRepository()

    var matter by mutableStateOf<Matter?>(null)
        private set
    var proceedings by mutableStateOf<List<ProceedingBrief>>(emptyList())
        private set
    var engagements by mutableStateOf<List<Engagement>>(emptyList())
        private set
    var parties by mutableStateOf<List<MatterParty>>(emptyList())
        private set
    var tabCounts by mutableStateOf<MatterTabCounts?>(null)
        private set
    var recentActivities by mutableStateOf<List<ActivityLog>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    init {
        load()
    }

    /**
     * Null when no party is marked primary, which also makes opposingParty null.
     */
    val oursParty: MatterParty? get() = parties.firstOrNull { it.isPrimary }

    // Prefers another party with a different role, otherwise any other party.
    val opposingParty: MatterParty?
        get() = oursParty?.let { ours ->
            parties.firstOrNull { it.id != ours.id && it.role != ours.role }
                ?: parties.firstOrNull { it.id != ours.id }
        }

    fun load() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            // Every field is overwritten on success, even when matter is null, so data from an
            // earlier load is replaced.
            caseRepo.detailBootstrap(caseId).onSuccess { b ->
                matter = b.matter
                proceedings = b.proceedings
                engagements = b.engagements
                parties = b.parties
                tabCounts = b.tabCounts
                // A successful response without a matter is still shown as an error.
                if (b.matter == null) errorMessage = "案件不存在或无访问权限"
            }.onFailure { errorMessage = it.message }
            // Cleared before the activity fetch starts, so the screen never waits on activities.
            isLoading = false
            launch {
                // A failure here is ignored: recentActivities keeps its old value and no error is
                // set.
                activityRepo.recent(caseId, 3).onSuccess { recentActivities = it }
            }
        }
    }

    /**
     * Leaves isLoading and errorMessage untouched, and a failure keeps the old counts.
     */
    fun refreshTabCounts() {
        viewModelScope.launch {
            caseRepo.tabCounts(caseId).onSuccess { tabCounts = it }
        }
    }
}
