/*
 * Serializable code and name pair; missing fields default to empty strings.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentTypeOption(
    val code: String = "",
    val name: String = ""
)
