package com.ralreza.richlegai.ui.tools

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 工具项数据类
 */
internal data class ToolItem(
    val label: String,
    val icon: ImageVector,
    val color: Color,
    val onClick: () -> Unit = {},
)
