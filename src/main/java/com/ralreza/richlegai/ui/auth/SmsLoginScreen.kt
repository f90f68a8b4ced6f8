/*
 * Renders the SMS code login form and holds both "send code" and "log in" behind agreement to the
 * terms. The phone and code fields read and write properties on the view model directly. Each
 * button calls gate with an action. If the user has already agreed, gate runs the action at once
 * through runPendingAction. Otherwise it shows a dialog, whose confirm button sets agreement and
 * runs the stored action, while cancel or dismiss drops it. The agreement flag, the dialog flag
 * and the pending action live only in remembered local state.
 */
package com.ralreza.richlegai.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.components.GetCodeButton
import com.ralreza.richlegai.ui.components.OtpInput
import com.ralreza.richlegai.ui.components.PhoneTextField
import com.ralreza.richlegai.ui.components.PrimaryButton
import com.ralreza.richlegai.ui.components.TermsCheckbox
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

@Composable
fun SmsLoginScreen(
    viewModel: AuthViewModel,
    onSwitchToPassword: () -> Unit,
    onNavigateToLegal: (title: String, url: String) -> Unit,
) {
    var agreed by remember { mutableStateOf(false) }
    var showTermsDialog by remember { mutableStateOf(false) }
    // Holds the action the user asked for while the terms dialog is open, so it can be run once
    // they confirm.
    var pendingAction by remember { mutableStateOf<SmsPendingAction?>(null) }
    val focusRequester = remember { FocusRequester() }

    // Reads the action and clears it before dispatching, so a repeated call or recomposition
    // cannot run the same action twice. A null action does nothing.
    fun runPendingAction() {
        val action = pendingAction
        pendingAction = null
        when (action) {
            // The callback passed to sendSmsCode moves focus to the OTP field, so the user can
            // type the code straight after requesting it.
            SmsPendingAction.SEND_SMS -> viewModel.sendSmsCode { focusRequester.requestFocus() }
            SmsPendingAction.LOGIN -> viewModel.smsLogin()
            null -> Unit
        }
    }

    // 未勾选协议即拦截并弹窗提示（登录/获取验证码均走此逻辑）
    fun gate(action: SmsPendingAction) {
        // The action is stored before the branch, so runPendingAction finds it whether it runs now
        // or later from the dialog's confirm button.
        pendingAction = action
        if (agreed) runPendingAction() else showTermsDialog = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 24.dp),
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(Modifier.height(24.dp))
            Text("验证码登录", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            Spacer(Modifier.height(8.dp))
            Text("输入手机号，验证即登录/注册", color = TextSecondary, fontSize = 15.sp)
            Spacer(Modifier.height(32.dp))

            // The field writes each edit straight into viewModel.mobile. The enabled checks on
            // both buttons below read that same value.
            PhoneTextField("手机号", viewModel.mobile, { viewModel.mobile = it })
            Spacer(Modifier.height(20.dp))

            Text("验证码", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                OtpInput(
                    value = viewModel.smsCode,
                    onValueChange = { viewModel.smsCode = it },
                    modifier = Modifier.weight(1f),
                    focusRequester = focusRequester,
                )
                Spacer(Modifier.width(12.dp))
                // Requesting a code is only possible once the phone field has non-blank text. The
                // countdown value comes from the view model.
                GetCodeButton(
                    countdown = viewModel.countdown,
                    enabled = viewModel.mobile.isNotBlank(),
                    onClick = { gate(SmsPendingAction.SEND_SMS) },
                )
            }
            // The error row appears only while errorMessage is non-null. It sits between the code
            // row and the login button.
            viewModel.errorMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = Color.Red, fontSize = 12.sp)
            }
            Spacer(Modifier.height(20.dp))

            // Login is enabled only with a non-blank phone and a code of at least 4 characters.
            // For example, "123" leaves it disabled and "1234" enables it.
            PrimaryButton(
                text = "登录 / 注册",
                onClick = { gate(SmsPendingAction.LOGIN) },
                enabled = viewModel.mobile.isNotBlank() && viewModel.smsCode.length >= 4,
                loading = viewModel.isLoading,
            )
            Spacer(Modifier.height(16.dp))

            TextButton(onClick = onSwitchToPassword, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("已有账号？密码登录", color = Primary, fontSize = 14.sp)
            }
        }

        // The handler flips the current value instead of using the value passed in, so each tap
        // toggles agreement.
        TermsCheckbox(
            checked = agreed,
            onCheckedChange = { agreed = !agreed },
            onNavigateToLegal = onNavigateToLegal,
            modifier = Modifier.padding(bottom = 50.dp),
        )
    }

    // 未勾选协议时的提示
    if (showTermsDialog) {
        // Both dismissal paths clear pendingAction, so a later tick of the checkbox does not fire
        // a stale request. Confirm sets agreed before calling runPendingAction, so later taps skip
        // the dialog.
        AlertDialog(
            onDismissRequest = { showTermsDialog = false; pendingAction = null },
            confirmButton = {
                TextButton(onClick = {
                    showTermsDialog = false
                    agreed = true
                    runPendingAction()
                }) { Text("同意并继续", color = Primary) }
            },
            dismissButton = {
                TextButton(onClick = { showTermsDialog = false; pendingAction = null }) {
                    Text("取消", color = TextSecondary)
                }
            },
            title = { Text("提示") },
            text = { Text("请阅读并同意《共同隐私政策》后再继续。") },
        )
    }
}
