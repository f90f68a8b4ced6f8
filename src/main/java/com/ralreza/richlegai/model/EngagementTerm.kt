/*
 * Serializable record of one engagement term, holding fee, date and scope fields plus values
 * derived from them for display.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class EngagementTerm(
    val id: Long = 0,
    val seq: Int? = null,
    val feeType: String? = null,
    val feeAmount: Int? = null,
    val signDate: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val scopeDescription: String? = null,
    val status: String? = null,
    val linkedProceedings: List<LinkedProceeding>? = null,
    val receivable: Int? = null,
    val received: Int? = null
) {
    val isActive: Boolean get() = status == "ACTIVE"
    /**
     * A null seq gives the generic label, any seq of 1 or less (including 0 or negatives) gives
     * the first-signing label, and seq 3 yields "第 3 期续约".
     */
    val seqLabel: String get() = when {
        seq == null -> "签约期"
        seq <= 1 -> "首次签约"
        else -> "第 $seq 期续约"
    }
}
