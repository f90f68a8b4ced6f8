package com.ralreza.richlegai.ui.tools

/**
 * 利息计算结果
 */
internal data class InterestResult(
    val interest: String,       // 计算出的利息金额
    val days: Long,             // 计息天数
    val totalAmount: String,    // 本金+利息合计
    val formula: String,        // 计算公式说明
)
