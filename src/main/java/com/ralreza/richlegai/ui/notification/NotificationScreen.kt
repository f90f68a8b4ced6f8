package com.ralreza.richlegai.ui.notification


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun NotificationScreen(onBack: () -> Unit) {
    Text("未完成")
}
