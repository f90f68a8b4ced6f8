/*
 * Holds one evidence record as an immutable value that kotlinx.serialization can encode and
 * decode.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, id 0 and the rest null, so input that lacks any field still
 * decodes.
 */
@Serializable
data class Evidence(
    val id: Long = 0,
    val evidenceName: String? = null,
    val evidenceForm: String? = null,
    val proofPurpose: String? = null,
    val sourceType: String? = null,
    val collectionStatus: String? = null,
    val groupName: String? = null,
    val description: String? = null,
    val sortOrder: Int? = null,
    val createTime: String? = null
)
