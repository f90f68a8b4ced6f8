package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.primary
import com.ralreza.richlegai.ui.theme.statusDoneText
import com.ralreza.richlegai.ui.theme.tabCases
import com.ralreza.richlegai.ui.theme.tabSchedule
import com.ralreza.richlegai.ui.theme.tabTools

/** 案件详情分区。 */
enum class MatterSection(val key: String, val title: String, val glyph: String, val tint: Color) {
    /**
     * fromKey matches on key; title and glyph are display text.
     */
    TODO("todo", "待办", "办", primary),
    INSIGHT("insight", "AI 洞察", "察", tabCases),
    PARTIES("parties", "当事人", "人", tabCases),
    DOCUMENTS("documents", "文书", "书", primary),
    FINANCE("finance", "财务", "财", statusDoneText),
    EVIDENCE("evidence", "证据", "证", tabSchedule),
    PRESERVATION("preservation", "保全", "保", tabTools),
    ACTIVITY("activity", "案件动态", "动", primary);

    /**
     * ACTIVITY belongs to neither list below.
     */
    companion object {
        /** 工作流分区。 */
        val workflowEntries: List<MatterSection> = listOf(TODO, INSIGHT)

        /** 案件内容分区。 */
        val contentEntries: List<MatterSection> =
            listOf(PARTIES, DOCUMENTS, FINANCE, EVIDENCE, PRESERVATION)
        /**
         * A null or unknown key gives null. Keys must stay unique, or the first declared match
         * wins.
         */
        fun fromKey(key: String?): MatterSection? = entries.firstOrNull { it.key == key }
    }
}
