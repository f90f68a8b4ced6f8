package com.ralreza.richlegai.ui.main

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Tab data: label, icon and active color */
internal data class TabItem(
    val label: String,
    val icon: ImageVector,
    val activeColor: Color,
)
