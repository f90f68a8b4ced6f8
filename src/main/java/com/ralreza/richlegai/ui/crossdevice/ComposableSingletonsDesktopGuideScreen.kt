/*
 * Holds three ready-made composable lambdas for a desktop guide screen: a back-arrow icon, a list
 * of check rows with dividers, and a padded line of text. Each lambda is built once as a property
 * of a singleton object, so every caller reuses the same instance.
 */
package com.ralreza.richlegai.ui.crossdevice

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary

internal object ComposableSingletonsDesktopGuideScreen {
    /**
     * The content description gives screen readers a label for the back icon.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = TextPrimary,
        )
    }

    internal val checkRowsLambda: @Composable () -> Unit = {
        val items = listOf("批量扫描与归档", "AI 文书起草", "案卷整理与导出")
        items.forEachIndexed { i, t ->
            CheckRow(t)
            // Dividers go only between rows. With three items, lastIndex is 2, so dividers follow
            // indices 0 and 1 and none follows the last row.
            if (i < items.lastIndex)
                HorizontalDivider(
                    Modifier.padding(start = 50.dp),
                    color = Separator,
                )
        }
    }

    internal val onPhoneTextLambda: @Composable () -> Unit = {
        Text(
            "待办提醒 · 日程 · 随手查阅",
            color = TextPrimary,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            modifier = Modifier.padding(16.dp),
        )
    }
}
