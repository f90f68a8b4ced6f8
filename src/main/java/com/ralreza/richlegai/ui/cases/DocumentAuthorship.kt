package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.primary
import com.ralreza.richlegai.ui.theme.statusDoneText
import com.ralreza.richlegai.ui.theme.tabCases
import com.ralreza.richlegai.ui.theme.textSecondary
import com.ralreza.richlegai.ui.theme.textTertiary

enum class DocumentAuthorship(val code: String, val label: String, val tint: Color) {
    MINE("MINE", "我方", primary),
    OPPOSING("OPPOSING", "对方", textSecondary),
    COURT("COURT", "法院", statusDoneText),
    /**
     * The code differs from the constant name, so match on code, not name.
     */
    THIRD("THIRD_PARTY", "第三人", tabCases),
    UNKNOWN("__UNKNOWN__", "未归属", textTertiary);

    companion object {
        val known = listOf(MINE, OPPOSING, COURT, THIRD)

        /**
         * Matching is exact and case-sensitive. Null and unknown codes become UNKNOWN.
         */
        fun from(raw: String?): DocumentAuthorship =
            known.firstOrNull { it.code == raw } ?: UNKNOWN
    }
}
