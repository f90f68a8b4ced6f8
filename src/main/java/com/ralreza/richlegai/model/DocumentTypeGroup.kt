/*
 * Groups document type options by business category; missing serialized fields default to null.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentTypeGroup(
    val businessCategory: String? = null,
    val options: List<DocumentTypeOption>? = null
)
