package com.ralreza.richlegai.ui.profile


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun SettingsScreen(onBack: () -> Unit, onResetPassword: () -> Unit, onLegalDoc: (String, String) -> Unit, onDeleteAccount: () -> Unit, onDesktopGuide: () -> Unit) {
    Text("未完成")
}
