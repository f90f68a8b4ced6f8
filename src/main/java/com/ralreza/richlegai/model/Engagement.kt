/*
 * Models one engagement as an immutable, serializable value whose every field has a default, so
 * decoding accepts input with missing keys.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * The nested currentTerm means EngagementTerm must be serializable as well, and the timestamps are
 * kept as raw, unparsed strings.
 */
@Serializable
data class Engagement(
    val id: Long = 0,
    val clientId: Long? = null,
    val matterId: Long? = null,
    val engagementType: String? = null,
    val scopeDescription: String? = null,
    val feeType: String? = null,
    val feeAmount: Int? = null,
    val intakePhase: String? = null,
    val status: String? = null,
    val contactedAt: String? = null,
    val signedAt: String? = null,
    val completedAt: String? = null,
    val createTime: String? = null,
    val currentTerm: EngagementTerm? = null,
)
