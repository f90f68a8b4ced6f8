/*
 * Defines the three party sides, and each side carries its display label and tint.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TextSecondary

/** 当事人侧别：我方=主色 / 对方=次级 / 第三人=案件橙。 */
enum class PartySide(val label: String, val tint: Color) {
    OURS("我方", Primary),
    OPPOSING("对方", TextSecondary),
    /**
     * Chosen only for the THIRD_PARTY role.
     */
    THIRD("第三人", TabCases),
}
