/*
 * Supplies the case document screen's top-bar title and back icon as composable lambdas stored
 * once in object properties and reused on each composition.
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
 * The title repeats the other case screens' 17sp SemiBold styling, but each object keeps its own
 * copy, so a style change here affects only this screen.
 */
internal object ComposableSingletonsCaseDocumentTreeScreen {
    // Top bar title
    internal val title: @Composable () -> Unit = {
        Text(
            text = "文书",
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
