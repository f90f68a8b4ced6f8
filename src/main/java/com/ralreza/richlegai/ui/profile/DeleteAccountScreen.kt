/*
 * Runs account deletion in four steps: request a code, type it, tap delete, then confirm in a
 * dialog. Only the dialog's confirm button calls deleteAccount. The typed code, countdown, loading
 * flag and error live in AuthViewModel and are read and written here directly. Only whether the
 * dialog is open is local state. Leaving through the back icon clears the view model's
 * delete-account state before calling onBack.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/** 注销账号：向当前手机号发送验证码，输入后二次确认；成功后登录态清除，回到欢迎页。 */
@Composable
fun DeleteAccountScreen(authViewModel: AuthViewModel, onBack: () -> Unit) {
    // Held with remember, so an open dialog closes if the screen leaves composition and is not
    // kept across configuration changes.
    var showConfirm by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars)) {
        Row(
            Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Resetting before onBack stops a typed code or an old error from reappearing on the
            // next visit to this screen.
            IconButton(onClick = {
                authViewModel.resetDeleteAccountState()
                onBack()
            }, content = ComposableSingletonsDeleteAccountScreen.backIcon)
            Text("注销账号", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(8.dp))
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard)) {
                ComposableSingletonsDeleteAccountScreen.warningCard()
            }
            Spacer(Modifier.height(20.dp))
            // The code is sent to whatever number getCurrentMobile returns; the user cannot enter
            // a different number here.
            Text("验证码将发送至 ${authViewModel.getCurrentMobile()}", color = TextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Unlike OtpInput, this field does not filter input: any characters typed are
                // stored in deleteAccountCode as they are.
                OutlinedTextField(
                    value = authViewModel.deleteAccountCode,
                    onValueChange = { authViewModel.deleteAccountCode = it },
                    placeholder = { Text("验证码") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(12.dp))
                // Enabled only when countdown is exactly 0. A positive value shows the remaining
                // seconds, so 37 shows "37s". A negative value disables the button but still shows
                // the request label.
                TextButton(
                    onClick = { authViewModel.sendDeleteAccountSmsCode() },
                    enabled = authViewModel.countdown == 0,
                ) {
                    Text(if (authViewModel.countdown > 0) "${authViewModel.countdown}s" else "获取验证码", color = Primary)
                }
            }
            authViewModel.deleteAccountError?.let {
                Text(it, color = StatusOverdueText, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            }
            Spacer(Modifier.height(24.dp))
            // This button only opens the dialog. It needs a non-blank code and no deletion in
            // flight. While deleteAccountLoading is true it stays disabled and its label switches
            // to the in-progress text.
            Button(
                onClick = { showConfirm = true },
                enabled = authViewModel.deleteAccountCode.isNotBlank() && !authViewModel.deleteAccountLoading,
                colors = ButtonDefaults.buttonColors(containerColor = StatusOverdueText, contentColor = Color.White),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                Text(if (authViewModel.deleteAccountLoading) "注销中…" else "注销账号", fontSize = 16.sp)
            }
        }
    }
    // Confirm closes the dialog before calling deleteAccount, so progress and failures then appear
    // through the button label and deleteAccountError. Cancel and a tap outside only close the
    // dialog.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = ComposableSingletonsDeleteAccountScreen.dialogTitle,
            text = ComposableSingletonsDeleteAccountScreen.dialogText,
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    authViewModel.deleteAccount()
                }, content = ComposableSingletonsDeleteAccountScreen.confirmText)
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }, content = ComposableSingletonsDeleteAccountScreen.cancelText)
            },
            containerColor = BgCard,
        )
    }
}
