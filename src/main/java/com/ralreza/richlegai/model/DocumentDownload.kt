/*
 * Serializable download target: a URL plus an optional file name, each falling back to its default
 * when absent.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentDownload(
    val url: String = "",
    val fileName: String? = null,
)
