/*
 * Defines a serializable insight record whose fields all carry defaults, letting
 * kotlinx.serialization decode payloads that omit any of them.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, except id, which falls back to 0.
 */
@Serializable
data class Insight(
    val id: Long = 0,
    val matterId: Long? = null,
    val insightType: String? = null,
    val source: String? = null,
    val title: String? = null,
    val description: String? = null,
    val reasoning: String? = null,
    val severity: String? = null,
    val confidence: Int? = null,
    val sourceRefType: String? = null,
    val sourceRefId: Long? = null,
    val status: Int? = null,
    val taskId: Long? = null,
    val expiredAt: String? = null,
    val resolvedAt: Long? = null,
    val createTime: Long? = null,
)
