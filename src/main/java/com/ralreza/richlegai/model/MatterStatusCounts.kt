/*
 * Serializable count of matters by status plus a total; any count left out defaults to zero.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class MatterStatusCounts(
    val total: Long = 0L,
    val active: Long = 0L,
    val suspended: Long = 0L,
    val closed: Long = 0L,
)
