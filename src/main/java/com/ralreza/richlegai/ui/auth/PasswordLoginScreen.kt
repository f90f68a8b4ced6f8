/*
 * Renders a password login form whose phone and password fields read and write the view model's
 * mobile and password properties directly, so the typed input lives in the view model. Local state
 * tracks only whether the terms box is ticked and whether the agreement dialog is open. Pressing
 * login calls passwordLogin only once the terms are accepted; otherwise it opens the dialog, whose
 * confirm action ticks the box and starts the same login. Switching to SMS login, password
 * recovery and legal pages is left to the caller's callbacks.
 */
package com.ralreza.richlegai.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.components.PhoneTextField
import com.ralreza.richlegai.ui.components.PrimaryButton
import com.ralreza.richlegai.ui.components.StyledTextField
import com.ralreza.richlegai.ui.components.TermsCheckbox
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

@Composable
fun PasswordLoginScreen(
    viewModel: AuthViewModel,
    onSwitchToSms: () -> Unit,
    onForgotPassword: () -> Unit,
    onNavigateToLegal: (String, String) -> Unit
) {
    // Both flags use remember rather than rememberSaveable, so they reset to false after a
    // configuration change such as rotation.
    var agreed by remember { mutableStateOf(false) }
    var showDialog by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        // The weighted column takes the height left after the terms checkbox, so the checkbox
        // stays at the bottom while the form scrolls on short screens.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(24.dp))
            Text("密码登录", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            Spacer(Modifier.height(8.dp))
            Text("使用手机号和密码登录", color = TextSecondary, fontSize = 15.sp)
            Spacer(Modifier.height(32.dp))

            PhoneTextField("手机号", viewModel.mobile, { viewModel.mobile = it })
            Spacer(Modifier.height(20.dp))

            StyledTextField("密码", "请输入密码", viewModel.password, { viewModel.password = it }, isPassword = true, keyboardType = KeyboardType.Password)
            Spacer(Modifier.height(8.dp))

            Row {
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onForgotPassword) { Text("忘记密码?", color = Primary, fontSize = 13.sp) }
            }

            // The error line and its extra spacer are laid out only while errorMessage is
            // non-null.
            viewModel.errorMessage?.let { Text(it, color = Color.Red, fontSize = 12.sp); Spacer(Modifier.height(8.dp)) }
            Spacer(Modifier.height(12.dp))

            PrimaryButton(
                text = "登录",
                loading = viewModel.isLoading,
                enabled = viewModel.mobile.isNotBlank() && viewModel.password.isNotBlank(),
                onClick = {
                    if (agreed) viewModel.passwordLogin() else showDialog = true
                }
            )
            Spacer(Modifier.height(16.dp))
            TextButton(onClick = onSwitchToSms, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("使用验证码登录", color = TextSecondary, fontSize = 13.sp)
            }
        }

        // The handler ignores the value passed in and flips the local flag, so each tap toggles
        // agreement.
        TermsCheckbox(checked = agreed, onCheckedChange = { agreed = !agreed }, onNavigateToLegal = onNavigateToLegal, modifier = Modifier.padding(bottom = 50.dp))
    }

    // Shown when login is attempted before the terms were accepted; confirming accepts them and logs in
    if (showDialog) {
        // Dismissing by tapping outside or by the dismiss button only closes the dialog and leaves
        // agreed false, so the next login press opens it again.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = { TextButton(onClick = { showDialog = false; agreed = true; viewModel.passwordLogin() }, content = passwordLoginAgreeButtonLabel) },
            dismissButton = { TextButton(onClick = { showDialog = false }, content = passwordLoginDisagreeButtonLabel) },
            title = passwordLoginAgreementTitle,
            text = passwordLoginAgreementText
        )
    }
}
