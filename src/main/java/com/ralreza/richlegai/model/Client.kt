/*
 * Serializable client record; every field has a default, so kotlinx.serialization can decode input
 * that lacks any key.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class Client(
    val id: Long = 0L,
    val name: String = "",
    val clientType: String? = null,
    val mobile: String? = null,
)
