/*
 * Maps the authorship code of a document to a label and tint, and any code it does not recognise
 * to UNKNOWN.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

enum class DocumentAuthorship(val code: String, val label: String, val tint: Color) {
    MINE("MINE", "我方", Primary),
    OPPOSING("OPPOSING", "对方", TextSecondary),
    COURT("COURT", "法院", StatusDoneText),
    THIRD("THIRD_PARTY", "第三人", TabCases),
    UNKNOWN("__UNKNOWN__", "未归属", TextTertiary);

    companion object {
        val known = listOf(MINE, OPPOSING, COURT, THIRD)

        /**
         * Matching uses code rather than the name, so "THIRD_PARTY" gives THIRD, while "THIRD",
         * null or an unmatched value gives UNKNOWN.
         */
        fun from(raw: String?): DocumentAuthorship =
            known.firstOrNull { it.code == raw } ?: UNKNOWN
    }
}
