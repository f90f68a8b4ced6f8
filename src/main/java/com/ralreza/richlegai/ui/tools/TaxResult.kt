package com.ralreza.richlegai.ui.tools

/**
 * 个人所得税计算结果
 */
internal data class TaxResult(
    val taxableIncome: Double,     // 应纳税所得额
    val tax: Double,               // 应缴税额
    val rate: String,              // 适用税率
    val quickDeduction: Int,       // 速算扣除数
    val process: String,           // 计算过程
)
