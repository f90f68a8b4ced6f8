/*
 * Models one engagement record for kotlinx serialization, with nested receivable, received and
 * pending totals.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to 0 or null; only id is non-null.
 */
@Serializable
data class EngagementDetail(
    val id: Long = 0,
    val userId: Long? = null,
    val clientId: Long? = null,
    val matterId: Long? = null,
    val engagementType: String? = null,
    val scopeDescription: String? = null,
    val feeType: String? = null,
    val feeAmount: Int? = null,
    val intakePhase: String? = null,
    val status: String? = null,
    val financeSummary: FinanceSummary? = null,
    val linkedProceedings: List<LinkedProceeding>? = null,
    val terms: List<EngagementTerm>? = null
) {
    /**
     * The three totals are stored as given; pending is never computed here.
     */
    @Serializable
    data class FinanceSummary(
        val totalReceivable: Long? = null,
        val totalReceived: Long? = null,
        val totalPending: Long? = null
    )
}
