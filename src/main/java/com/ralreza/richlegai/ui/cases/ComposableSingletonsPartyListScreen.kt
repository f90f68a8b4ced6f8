/*
 * Keeps the party list screen's fixed slot contents as lambdas built once in this object, so each
 * use shares one instance. The retry label takes a RowScope receiver to fit a button's row content
 * slot and uses the theme's Primary color.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.Primary

object ComposableSingletonsPartyListScreen {
    /**
     * Same size and weight as the new-case title, so top bar titles stay consistent.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "当事人",
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Mirrors in right-to-left layouts, and the description lets screen readers announce it as a
     * back action.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }

    // Content of the retry TextButton
    internal val retryText: @Composable RowScope.() -> Unit = {
        Text(
            text = "重试",
            color = Primary,
        )
    }
}
