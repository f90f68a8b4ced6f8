/*
 * Lets a user reset a password by phone: they enter a mobile number, request an SMS code, type the
 * code and the new password twice, then submit. All form values, the error text, the countdown and
 * the loading flag are remembered Compose state inside this one composable. The get-code handler
 * starts a 60-second timer at once while a coroutine calls sendSmsCode, and stops the countdown if
 * sending fails. The submit handler checks the passwords locally before calling resetPassword, and
 * on success calls onBack.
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.ui.components.GetCodeButton
import com.ralreza.richlegai.ui.components.PhoneTextField
import com.ralreza.richlegai.ui.components.PrimaryButton
import com.ralreza.richlegai.ui.components.StyledTextField
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun ResetPasswordScreen(
    onBack: () -> Unit
) {
    var mobile by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Seconds left before another code can be requested; it is passed to GetCodeButton, and 0
    // means no countdown is running.
    var countdown by remember { mutableIntStateOf(0) }
    // The timer is kept in state so the get-code handler can cancel the previous timer and the
    // dispose handler can cancel the current one.
    var countdownTimer by remember { mutableStateOf<android.os.CountDownTimer?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Cancel the running timer when leaving the screen
    DisposableEffect(Unit) {
        // With key Unit the effect is set up only once, but countdownTimer is read when disposal
        // runs, so the timer cancelled is whichever one is current then.
        onDispose {
            countdownTimer?.cancel()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
            Text(
                "重置密码",
                color = TextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp)
        ) {
            Text(
                "请输入手机号验证身份，然后设置新密码",
                color = TextSecondary,
                fontSize = 15.sp
            )

            Spacer(Modifier.height(24.dp))

            PhoneTextField(
                label = "手机号",
                value = mobile,
                onValueChange = { mobile = it }
            )

            Spacer(Modifier.height(20.dp))

            // Verification code
            Text(
                "验证码",
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Input is reduced to digits and cut to six characters, so typing "12a3456789"
                // stores "123456".
                StyledTextField(
                    label = "",
                    placeholder = "请输入验证码",
                    value = code,
                    onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    modifier = Modifier.weight(1f),
                    keyboardType = KeyboardType.Number
                )
                Spacer(Modifier.width(12.dp))
                // The button is enabled only once a mobile number is typed. In onClick, launch
                // only schedules the request, so the countdown and the new timer are set up before
                // any response arrives. A failure therefore cancels this new timer, not an older
                // one.
                GetCodeButton(
                    countdown = countdown,
                    enabled = mobile.isNotBlank(),
                    onClick = {
                        scope.launch {
                            try {
                                val resp = ApiClient.authApi.sendSmsCode(
                                    com.ralreza.richlegai.data.network.AuthApi.SendSmsCodeReq(
                                        mobile = mobile,
                                        scene = 4
                                    )
                                )
                                // A failed response without a message falls back to a fixed text,
                                // so errorMsg is never set to null here. A code not sent stops the
                                // countdown, so a new one can be asked for at once.
                                if (!resp.isSuccess) { errorMsg = resp.msg ?: "发送失败"; countdownTimer?.cancel(); countdown = 0 }
                            } catch (e: Exception) {
                                // A network or parsing exception also resets the countdown, and
                                // shows the exception message or the fixed fallback text.
                                errorMsg = e.message ?: "发送失败"
                                countdownTimer?.cancel(); countdown = 0
                            }
                        }
                        countdown = 60
                        // Cancel any existing timer
                        countdownTimer?.cancel()
                        countdownTimer = object : android.os.CountDownTimer(60000, 1000) {
                            // Whole seconds are taken by truncation, so 59,400 ms left shows 59.
                            override fun onTick(ms: Long) { countdown = (ms / 1000).toInt() }
                            // Reaching the end sets the countdown to 0, which ends the countdown
                            // shown by GetCodeButton.
                            override fun onFinish() { countdown = 0 }
                        }.start()
                    }
                )
            }

            Spacer(Modifier.height(20.dp))

            StyledTextField(
                label = "新密码",
                placeholder = "请设置新密码",
                value = newPassword,
                onValueChange = { newPassword = it },
                isPassword = true
            )

            Spacer(Modifier.height(20.dp))

            StyledTextField(
                label = "确认密码",
                placeholder = "请再次输入新密码",
                value = confirmPassword,
                onValueChange = { confirmPassword = it },
                isPassword = true
            )

            // The error line takes space only while a message is set; a submit that passes local
            // checks clears it first.
            if (errorMsg != null) {
                Spacer(Modifier.height(8.dp))
                Text(errorMsg!!, color = Color.Red, fontSize = 12.sp)
            }

            Spacer(Modifier.height(24.dp))

            // The button stays disabled while a request runs and until all four fields are
            // non-blank, so only one reset request can be in flight from this button.
            PrimaryButton(
                text = if (isLoading) "重置中..." else "确认重置",
                onClick = {
                    if (newPassword != confirmPassword) {
                        // The match check runs before the length check, so "abc" against "abd"
                        // reports the mismatch, not the short length.
                        errorMsg = "两次输入的密码不一致"
                        return@PrimaryButton
                    }
                    if (newPassword.length < 6) {
                        // Length counts characters: "12345" is rejected and "123456" passes. The
                        // code itself is not checked here, beyond being non-blank for the button
                        // to be enabled.
                        errorMsg = "密码长度不能少于6位"
                        return@PrimaryButton
                    }
                    isLoading = true
                    errorMsg = null
                    scope.launch(kotlinx.coroutines.Dispatchers.Main) {
                        // The coroutine runs on the main dispatcher, so writes to the state
                        // variables and the call to onBack happen on the UI thread.
                        try {
                            val resp = ApiClient.authApi.resetPassword(
                                com.ralreza.richlegai.data.network.AuthApi.ResetPasswordReq(
                                    mobile = mobile,
                                    code = code,
                                    password = newPassword
                                )
                            )
                            // Loading is cleared before the outcome is checked, so the button is
                            // enabled again whether the server accepts or refuses the reset.
                            isLoading = false
                            if (resp.isSuccess) {
                                // Success leaves the screen through onBack and sets no message.
                                onBack()
                            } else {
                                // A refused reset keeps all typed values, so the user can correct
                                // the code or password and submit again.
                                errorMsg = resp.msg ?: "重置密码失败"
                            }
                        } catch (e: Exception) {
                            // An exception clears loading as well, or the button would stay
                            // disabled with "重置中..." shown.
                            isLoading = false
                            errorMsg = e.message ?: "重置密码失败"
                        }
                    }
                },
                enabled = !isLoading && mobile.isNotBlank() && code.isNotBlank() && newPassword.isNotBlank() && confirmPassword.isNotBlank()
            )
        }
    }
}
