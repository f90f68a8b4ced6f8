/*
 * Holds engagement data for saving, encoded and decoded through kotlinx.serialization.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless clientId, matterId and engagementType are present; the other fields
 * default to null.
 */
@Serializable
data class EngagementSaveReq(
    val id: Long? = null,
    val clientId: Long,
    val matterId: Long,
    val engagementType: String,
    val scopeDescription: String? = null,
    val feeType: String? = null,
    val feeAmount: Int? = null,
)
