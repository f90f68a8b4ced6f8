package com.ralreza.richlegai.ui.profile

import com.ralreza.richlegai.ui.auth.AuthViewModel
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun DeleteAccountScreen(authViewModel: AuthViewModel, onBack: () -> Unit) {
    Text("未完成")
}
