/*
 * Holds one serializable document version with every field defaulted, and derives display text
 * from the raw fields.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentVersionItem(
    val id: Long = 0L,
    val versionNo: Int? = null,
    val versionStatus: String? = null,
    val displayDate: String? = null,
    val isCurrent: Boolean? = null
) {
    /**
     * A missing versionNo displays as V1.
     */
    val versionLabel: String get() = "V${versionNo ?: 1}"
    val current: Boolean get() = isCurrent == true
    /**
     * Null or unrecognised statuses yield null rather than text.
     */
    val statusLabel: String? get() = when (versionStatus) {
        "FINAL" -> "已定稿"
        "DRAFT" -> "草稿"
        "ARCHIVED" -> "历史版"
        else -> null
    }
}
