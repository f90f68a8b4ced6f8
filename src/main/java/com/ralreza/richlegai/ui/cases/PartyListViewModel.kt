/*
 * Loads a matter's parties and proceeding parties into Compose state, and builds grouped views
 * from them each time they are read. Sides come from the primary row's role: the same role is
 * ours, THIRD_PARTY is third, and any other role is opposing. sideByPartyId, matterSegments and
 * proceedingGroups are getters, so they use the latest lists and are empty until load fills them.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.PartyRepository
import com.ralreza.richlegai.model.MatterParty
import com.ralreza.richlegai.model.ProceedingParty
import com.ralreza.richlegai.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/** 参与人列表 ViewModel。侧别由 `matter_parties` 的 `isPrimary` + 角色推导。 */
class PartyListViewModel(private val matterId: Long) : ViewModel() {
    private val repo = PartyRepository()

    var matterParties: List<MatterParty> by mutableStateOf(emptyList()); private set
    var proceedingParties: List<ProceedingParty> by mutableStateOf(emptyList()); private set
    var isLoading: Boolean by mutableStateOf(false); private set
    var errorMessage: String? by mutableStateOf(null); private set

    /**
     * Loading starts at construction, so callers do not need to call load first.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing the error first means a reload that succeeds hides an earlier failure.
            isLoading = true; errorMessage = null
            repo.matterParties(matterId)
                .onSuccess { matterParties = it }
                .onFailure { errorMessage = it.message }
            // The proceeding fetch runs after the matter fetch. Its failure only empties the list
            // and never sets errorMessage.
            repo.proceedingParties(matterId)
                .onSuccess { proceedingParties = it }
                .onFailure { proceedingParties = emptyList() }
            isLoading = false
        }
    }

    /** 我方侧角色：取 `isPrimary` 行的 role。 */
    private val oursRole: String? get() = matterParties.firstOrNull { it.isPrimary }?.role

    private fun sideOf(role: String?): PartySide? = when {
        // Checked first, so THIRD_PARTY stays third even if the primary row has that role.
        role == "THIRD_PARTY" -> PartySide.THIRD
        oursRole == null -> null // 无 primary 时无法判定侧别
        role == oursRole -> PartySide.OURS
        else -> PartySide.OPPOSING
    }

    /** party_id → 侧别（无法判定侧别的参与人不计入）。 */
    val sideByPartyId: Map<Long, PartySide> get() = matterParties.mapNotNull { p ->
        val pid = p.partyId ?: return@mapNotNull null
        // Example: with primary role PLAINTIFF, a DEFENDANT row with partyId 7 gives 7 to
        // OPPOSING, and a row with null partyId is dropped.
        sideOf(p.role)?.let { pid to it }
    }.toMap()

    /** 基础信息分段：
     *  - 有 isPrimary：我方 → 对方 → 第三人，按侧别分组并着色；
     *  - 否则：按角色名分组，统一次级色。 */
    val matterSegments: List<PartySegment> get() {
        if (matterParties.isEmpty()) return emptyList()
        if (oursRole != null) {
            return listOf(PartySide.OURS, PartySide.OPPOSING, PartySide.THIRD).mapNotNull { s ->
                val ms = matterParties.filter { sideOf(it.role) == s }
                if (ms.isEmpty()) null else PartySegment(s.label, s.tint, ms)
            }
        }
        // groupBy keeps role labels in the order they first appear.
        return matterParties.groupBy { it.roleLabel }
            .map { (r, ms) -> PartySegment(r, TextSecondary, ms) }
    }

    /** 诉讼各程序当事人，按程序分组（无程序 id 的忽略）。 */
    val proceedingGroups: List<ProceedingGroup> get() =
        proceedingParties.groupBy { it.proceedingId }
            .mapNotNull { (pid, ps) -> pid?.let { ProceedingGroup(it, ps.first().getProceedingTypeLabel(), ps) } }
}
