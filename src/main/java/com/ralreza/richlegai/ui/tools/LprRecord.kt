/*
 * Holds one LPR entry with its date strings and its one-year and five-year rates as plain numbers.
 */
package com.ralreza.richlegai.ui.tools

// ── LPR 利率数据模型 ──────────────────────────────────────────────────────

internal data class LprRecord(
    val date:        String,
    val dateYM:      String,
    val oneYearRate: Double,
    val fiveYearRate:Double,
) {
    /**
     * Recomputed on every read; rounds to two decimals and adds a percent sign, so 3.45 becomes
     * "3.45%" (default locale).
     */
    val oneYear:  String get() = "%.2f%%".format(oneYearRate)
    val fiveYear: String get() = "%.2f%%".format(fiveYearRate)
}
