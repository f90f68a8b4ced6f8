package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color

/**
 * A label with its text and background colours, visible only in this file.
 */
internal data class CategoryStyle(
    val label: String,
    val foreground: Color,
    val background: Color,
)
