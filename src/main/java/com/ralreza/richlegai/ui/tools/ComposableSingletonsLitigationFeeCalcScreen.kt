/*
 * Supplies the litigation fee calculator's title text and back-arrow icon as top-level composable
 * lambdas, so each one is created once and reused.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The title is 17sp SemiBold, matching the other calculator titles.
 */
internal val litigationFeeCalcTitle: @Composable () -> Unit = {
    Text(
        text = "诉讼费计算",
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
/**
 * The content description gives this icon its accessibility label.
 */
internal val litigationFeeCalcBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}
