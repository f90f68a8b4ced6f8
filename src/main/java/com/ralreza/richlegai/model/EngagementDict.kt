/*
 * Turns backend fee, engagement and term codes into Chinese display labels, and each function
 * falls back differently for null or unknown codes.
 */
package com.ralreza.richlegai.model

object EngagementDict {
    /**
     * Unknown codes pass through unchanged, and null gives an empty string.
     */
    fun feeTypeLabel(code: String?): String = when (code) {
        "FIXED" -> "固定收费"
        "HOURLY" -> "计时收费"
        "CONTINGENCY" -> "风险代理"
        "MIXED" -> "混合收费"
        else -> code.orEmpty()
    }

    fun engagementTypeLabel(code: String?): String = when (code) {
        "CONSULTATION" -> "法律咨询"
        "FULL" -> "全程委托"
        "PARTIAL" -> "阶段委托"
        else -> code ?: "委托"
    }

    fun termStatusLabel(code: String?): String = when (code) {
        "ACTIVE" -> "生效中"
        "ENDED" -> "已结束"
        "TERMINATED" -> "提前终止"
        else -> code ?: "-"
    }

    /**
     * ACTIVE and TERMINATED also appear in termStatusLabel with different labels, so the caller
     * must pick the function that matches the field.
     */
    fun engagementStatusLabel(code: String?): String = when (code) {
        "INTAKE" -> "承接中"
        "ACTIVE" -> "进行中"
        "TERMINATED" -> "已终止"
        else -> code ?: "-"
    }
}
