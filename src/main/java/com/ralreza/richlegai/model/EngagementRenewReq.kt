/*
 * Serializable data holder pairing a required engagement id with optional fee, date, scope and
 * proceeding-id fields.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Every field except engagementId defaults to null, so input being decoded may leave them out.
 */
@Serializable
data class EngagementRenewReq(
    val engagementId: Long,
    val feeType: String? = null,
    val feeAmount: Int? = null,
    val signDate: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val scopeDescription: String? = null,
    val proceedingIds: List<Long>? = null,
)
