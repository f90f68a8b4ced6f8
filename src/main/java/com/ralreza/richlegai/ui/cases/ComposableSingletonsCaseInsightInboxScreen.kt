/*
 * Supplies the AI insight inbox screen's top-bar title, back icon and the explanatory header shown
 * above its suggestion list, each as a composable lambda stored once in an object property and
 * reused by every caller.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * The list header has a LazyItemScope receiver, so it can only be emitted from an item block of a
 * lazy list. It draws fixed 13sp text in the theme's TextTertiary color with 2dp horizontal
 * padding.
 */
internal object ComposableSingletonsCaseInsightInboxScreen {
    // Top bar title
    internal val title: @Composable () -> Unit = {
        Text(
            text = "AI 洞察",
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    // Top bar back icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }

    // List header explaining the suggestions
    internal val listHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "AI 为本案件生成的待采纳建议 · 采纳后转为一条待办",
            modifier = Modifier.padding(horizontal = 2.dp),
            color = TextTertiary,
            fontSize = 13.sp
        )
    }
}
