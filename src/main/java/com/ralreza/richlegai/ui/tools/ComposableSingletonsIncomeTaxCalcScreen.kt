/*
 * Supplies the income tax calculator's title text and back-arrow icon as top-level composable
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
 * The title is fixed at 17sp SemiBold, like the sibling tool titles.
 */
internal val incomeTaxCalcTitle: @Composable () -> Unit = {
    Text(
        text = "个税计算",
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
/**
 * Accessibility services read the content description aloud for this icon.
 */
internal val incomeTaxCalcBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}
