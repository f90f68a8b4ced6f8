/*
 * Keeps the new-case screen's top bar title as one reusable composable lambda inside a singleton
 * object.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsNewCaseScreen {
    /**
     * Semibold 17sp matches the party list title styling.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "新建案件",
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
