/*
 * Holds the notification screen's top-bar title and back icon as composable lambdas created once
 * and reused wherever they are referenced.
 */
package com.ralreza.richlegai.ui.notification

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 通知页顶栏用到的固定内容：标题与返回图标 */
internal object ComposableSingletonsNotificationScreen {
    /**
     * Fixed title "通知" at 17sp, semibold.
     */
    val titleLambda: @Composable () -> Unit = {
        Text(
            text = "通知",
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * The content description gives accessibility services a label for the icon.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}
