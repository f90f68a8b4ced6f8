package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Missing counts decode as null, so an absent count stays distinct from zero.
 */
@Serializable
data class MatterTabCounts(
    val document: Int? = null,
    val evidence: Int? = null,
    val preservation: Int? = null,
    val insight: Int? = null,
    val todo: Int? = null,
)
