/*
 * Carries the outcome of an attorney fee calculation as display strings: the fee, the risk fee and
 * the basis text.
 */
package com.ralreza.richlegai.ui.tools

internal data class AttorneyFeeResult(
    val fee: String,       // 计算出的费用
    val riskFee: String,   // 风险代理费
    val basis: String,     // 计算依据说明
)
