package com.ralreza.richlegai.ui.crossdevice


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun DesktopGuideBanner(onOpenDesktopGuide: () -> Unit, onDismiss: () -> Unit) {
    Text("未完成")
}
