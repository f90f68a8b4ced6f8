/*
 * Supplies the case detail screen's top-bar title and back icon as composable lambdas held in
 * object properties, each created once and shared by every caller.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The back icon uses the auto-mirrored ArrowBack, so it flips in right-to-left layouts, and its
 * content description gives screen readers a label.
 */
internal object ComposableSingletonsCaseDetailScreen {
    // Top bar title
    internal val title: @Composable () -> Unit = {
        Text(
            text = "案件详情",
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
}
