/*
 * Supplies the interest calculator's title, back-arrow icon, and confirm and cancel button labels
 * as top-level composable lambdas, so each one is created once and reused.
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
 * The title uses 17sp SemiBold, consistent with the other tool screens.
 */
internal val interestCalcTitle: @Composable () -> Unit = {
    Text(
        text = "利息计算",
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
/**
 * The content description is the only spoken label this icon has.
 */
internal val interestCalcBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}
/**
 * The RowScope receiver lets this label go straight into a Material3 button's content slot.
 */
internal val interestCalcConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "确定"
    )
}
/**
 * The cancel label follows the same RowScope slot shape as the confirm label.
 */
internal val interestCalcCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "取消"
    )
}
