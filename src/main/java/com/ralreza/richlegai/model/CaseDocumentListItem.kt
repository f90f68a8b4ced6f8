/*
 * Holds one case document entry for a list, decoded with kotlinx.serialization, where every field
 * has a default so absent keys still decode.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/** 案件文档列表项（含版本号与预览类型）。 */
@Serializable
data class CaseDocumentListItem(
    val id: Long = 0,
    val name: String = "",
    val businessCategory: String? = null,
    val authorship: String? = null,
    val documentType: String? = null,
    val currentVersionNo: Int? = null,
    /** 预览类型 */
    val previewKind: String? = null,
) {
    /**
     * A null version counts as 1, so only version 2 or higher is multi-version: null gives false,
     * 3 gives true.
     */
    val isMultiVersion: Boolean get() = (currentVersionNo ?: 1) > 1
}
