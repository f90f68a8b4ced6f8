package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * A linked proceeding: id, type, court name and status.
 */
@Serializable
data class LinkedProceeding(
    val proceedingId: Long = 0,
    val proceedingType: String? = null,
    val courtName: String? = null,
    val status: String? = null,
)
