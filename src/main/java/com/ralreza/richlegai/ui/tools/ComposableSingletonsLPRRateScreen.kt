/*
 * Supplies the LPR rate screen's title, back-arrow icon, and confirm and cancel button labels as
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
 * The title keeps the shared 17sp SemiBold style of the tool screens.
 */
internal val lprRateTitle: @Composable () -> Unit = {
    Text(
        text = "LPR利率",
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
/**
 * Accessibility services announce the content description for this icon.
 */
internal val lprRateBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}
/**
 * The RowScope receiver matches the Material3 button content slot, so no wrapper lambda is needed.
 */
internal val lprRateConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "确定"
    )
}
/**
 * The cancel label has the same RowScope slot type as the confirm label.
 */
internal val lprRateCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "取消"
    )
}
