/*
 * Supplies the date calculator's title, back-arrow icon, and confirm and cancel button labels as
 * top-level composable lambdas, so each one is created once and reused.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The title uses the same 17sp SemiBold style as the other tool screens.
 */
internal val dateCalcTitle: @Composable () -> Unit = {
    Text(
        text = "日期计算",
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
/**
 * The content description gives the icon-only back control a spoken label.
 */
internal val dateCalcBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}
/**
 * The RowScope receiver matches the content slot of Material3 buttons, so this label can be passed
 * there directly.
 */
internal val dateCalcConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "确定"
    )
}
/**
 * The cancel label has the same RowScope shape as the confirm label.
 */
internal val dateCalcCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "取消"
    )
}
