package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color

/**
 * A label with its text and background colours.
 */
internal data class CategoryStyle(
    val label: String,
    val foreground: Color,
    val background: Color,
)
