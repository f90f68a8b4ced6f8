/*
 * Holds a user's profile for kotlinx.serialization, with every property optional.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to their defaults: id becomes 0, and the rest become null.
 */
@Serializable
data class UserInfo(
    val id: Long = 0,
    val nickname: String? = null,
    val avatar: String? = null,
    val username: String? = null,
    val lawFirmName: String? = null,       // 所属律所
    val licenseNumber: String? = null,     // 执业证号
    val mobile: String? = null
)
