/*
 * Holds the activity timeline screen's fixed top-bar title, back-arrow icon and retry label as
 * composable lambdas kept in object properties, so each lambda is built once when the object
 * initializes and every caller shares it.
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

/**
 * The retry label has a RowScope receiver, so it only fits a slot that supplies RowScope, such as
 * a Material 3 button's content, and its text uses the theme's Primary color.
 */
internal object ComposableSingletonsActivityTimelineScreen {
    // Top bar title
    internal val title: @Composable () -> Unit = {
        Text(
            text = "案件动态",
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

    // Retry button label
    internal val retryText: @Composable RowScope.() -> Unit = {
        Text(
            text = "重试",
            color = Primary
        )
    }
}
