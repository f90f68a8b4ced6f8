package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 证据项。 */
internal data class EvidenceItem(
    val name: String,
    val info: String,
    val icon: ImageVector,
    val iconColor: Color,
)
