/*
 * Holds a login's user id, tokens and expiry; defaults let decoding skip any field.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(
    val userId: Long = 0,
    val accessToken: String = "",
    val refreshToken: String = "",
    val expiresTime: Long = 0
)
