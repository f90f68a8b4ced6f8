/*
 * Serializable holder for a document's raw text, which decodes as null when the key is absent.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentRawText(
    val rawText: String? = null,
)
