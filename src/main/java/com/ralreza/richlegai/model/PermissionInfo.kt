/*
 * Serializable pairing of a user with sets of role and permission names; every field has a
 * default.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class PermissionInfo(
    val user: UserInfo = UserInfo(),
    val roles: Set<String> = emptySet(),
    val permissions: Set<String> = emptySet(),
)
