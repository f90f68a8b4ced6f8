package com.ralreza.richlegai.ui.schedule


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun NewEventScreen(onBack: () -> Unit, onCreate: () -> Unit) {
    Text("未完成")
}
