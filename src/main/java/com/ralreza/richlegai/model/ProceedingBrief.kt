/*
 * Serializable proceeding summary: id defaults to 0 and every other field to null when absent from
 * input.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class ProceedingBrief(
    val id: Long = 0L,
    val matterId: Long? = null,
    val proceedingType: String? = null,
    val role: String? = null,
    val status: String? = null,
    val courtName: String? = null,
)
