/*
 * Lists the sections of a matter's detail view. Each section has a lookup key, a display title, a
 * one-character glyph and a tint colour. The companion groups the sections into workflow and
 * content lists and resolves a key back to its section.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TabTools

/** 案件详情分区。 */
enum class MatterSection(val key: String, val title: String, val glyph: String, val tint: Color) {
    TODO("todo", "待办", "办", Primary),
    INSIGHT("insight", "AI 洞察", "察", TabCases),
    PARTIES("parties", "当事人", "人", TabCases),
    DOCUMENTS("documents", "文书", "书", Primary),
    FINANCE("finance", "财务", "财", StatusDoneText),
    EVIDENCE("evidence", "证据", "证", TabSchedule),
    PRESERVATION("preservation", "保全", "保", TabTools),
    /**
     * ACTIVITY is in neither workflowEntries nor contentEntries.
     */
    ACTIVITY("activity", "案件动态", "动", Primary);

    companion object {
        /** 工作流分区。 */
        val workflowEntries: List<MatterSection> = listOf(TODO, INSIGHT)

        /** 案件内容分区。 */
        val contentEntries: List<MatterSection> =
            listOf(PARTIES, DOCUMENTS, FINANCE, EVIDENCE, PRESERVATION)
        /**
         * Compares the key exactly against each entry in declaration order. A null or unmatched
         * key returns null.
         */
        fun fromKey(key: String?): MatterSection? = entries.firstOrNull { it.key == key }
    }
}
