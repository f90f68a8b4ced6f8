/*
 * A serializable record tying one party and its lawyer details to a proceeding, with every field
 * except id nullable; its two methods turn the stored role and proceeding-type codes into Chinese
 * display labels.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * 程序当事人
 */
@Serializable
data class ProceedingParty(
    val id: Long = 0,
    val proceedingId: Long? = null,
    val proceedingType: String? = null, // PRETRIAL, FIRST, SECOND, EXECUTION, RETRIAL
    val instanceLevel: String? = null, // 审级
    val partyId: Long? = null, // 当事人ID
    val partyName: String? = null, // 当事人姓名
    val partyType: String? = null, // 当事人类型
    val role: String? = null, // 原告、被告、上诉人、被上诉人、申请执行人、被执行人等
    val lawyerName: String? = null, // 律师姓名
    val lawFirm: String? = null, // 律所
    val lawyerPhone: String? = null // 律师电话
) {
    /**
     * 获取角色标签
     */
    fun getRoleLabel(): String {
        // Matching is exact, so any other non-null role comes back unchanged (a role stored as
        // "原告" passes straight through), and only a null role falls back to "当事人".
        return when (role) {
            "PLAINTIFF" -> "原告"
            "DEFENDANT" -> "被告"
            "APPELLANT" -> "上诉人"
            "APPELLEE" -> "被上诉人"
            "APPLICANT" -> "申请人"
            "RESPONDENT" -> "被申请人"
            "THIRD_PARTY" -> "第三人"
            "EXECUTOR" -> "申请执行人"
            "EXECUTEE" -> "被执行人"
            else -> role ?: "当事人"
        }
    }
    
    /**
     * 获取程序类型标签
     */
    fun getProceedingTypeLabel(): String {
        // Codes are compared case-sensitively, so "first" is not matched and is returned as
        // stored; a null type yields "程序".
        return when (proceedingType) {
            "PRETRIAL" -> "诉前"
            "FIRST" -> "一审"
            "SECOND" -> "二审"
            "RETRIAL" -> "再审"
            "EXECUTION" -> "执行"
            else -> proceedingType ?: "程序"
        }
    }
}
