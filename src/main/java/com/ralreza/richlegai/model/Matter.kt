/*
 * Serializable record of a legal matter whose type and phase codes map to Chinese display labels.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so deserialization still succeeds when any key is missing from the
 * input.
 */
@Serializable
data class Matter(
    val id: Long = 0,
    val title: String = "",
    val matterType: String? = null,
    val causeName: String? = null,
    val currentPhase: String? = null,
    val status: String? = null,
    val agencyStatus: String? = null,
    val subjectTotalAmount: Double? = null,
    val primaryClientName: String? = null,
    val courtName: String? = null,
    val caseNo: String? = null,
    val filingDate: String? = null,
    val createTime: Long? = null,
) {
    /**
     * Recomputed on each read and not serialized, having no backing field; an unknown code such as
     * "FAMILY" is returned unchanged, and null stays null.
     */
    val matterTypeLabel: String? get() = when (matterType) {
        "CIVIL" -> "民事"
        "CRIMINAL" -> "刑事"
        "ADMIN" -> "行政"
        "COMPENSATION" -> "国家赔偿"
        "OTHER" -> "其他"
        else -> matterType
    }

    /**
     * Follows the same pass-through rule for unlisted or null phase codes.
     */
    val currentPhaseLabel: String? get() = when (currentPhase) {
        "PRETRIAL" -> "诉前"
        "FIRST" -> "一审"
        "SECOND" -> "二审"
        "RETRIAL" -> "再审"
        "EXECUTION" -> "执行"
        else -> currentPhase
    }
}
