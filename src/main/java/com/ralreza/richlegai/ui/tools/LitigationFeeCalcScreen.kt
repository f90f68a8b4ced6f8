package com.ralreza.richlegai.ui.tools


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun LitigationFeeCalcScreen(onBack: () -> Unit) {
    Text("未完成")
}
