package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.primary
import com.ralreza.richlegai.ui.theme.tabCases
import com.ralreza.richlegai.ui.theme.textSecondary

/** 当事人侧别：我方=主色 / 对方=次级 / 第三人=案件橙。 */
enum class PartySide(val label: String, val tint: Color) {
    /**
     * label becomes the segment title; tint also drives partyTint.
     */
    OURS("我方", primary),
    OPPOSING("对方", textSecondary),
    THIRD("第三人", tabCases),
}
