/*
 * Holds one shared composable lambda that draws the back arrow, so every caller reuses the same
 * instance.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsMatterSectionPlaceholderScreen {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its description labels it for
     * screen readers.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }
}
