/*
 * Holds the login, logout and account-deletion state for a Compose UI. It exposes observable
 * fields that screens read, plus input fields (mobile, smsCode, password, deleteAccountCode) that
 * screens write. On creation it checks any stored token by fetching permission info, and it
 * listens for a session-wide force-logout event. Each action runs in viewModelScope, calls the
 * repository, then updates authState, userInfo and the error fields, and triggers the reminder and
 * push side services. One 60-second countdown is shared by both SMS-code sends, so either send
 * blocks the other until it reaches zero.
 */
package com.ralreza.richlegai.ui.auth

import android.os.CountDownTimer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.network.SessionEvents
import com.ralreza.richlegai.data.push.PushRegistrar
import com.ralreza.richlegai.data.reminder.TodoReminderManager
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.model.UserInfo
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: AuthRepository
) : ViewModel() {

    /**
     * Starts as Loading until checkAuth resolves, so the UI can tell "not yet known" apart from
     * logged out.
     */
    var authState by mutableStateOf<AuthState>(AuthState.Loading)
        private set

    var userInfo by mutableStateOf<UserInfo?>(null)
        private set

    var mobile by mutableStateOf("")
    var smsCode by mutableStateOf("")
    var password by mutableStateOf("")
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    var countdown by mutableIntStateOf(0)
        private set
    /**
     * Only one timer exists at a time: startCountdown cancels the previous one before replacing
     * it, and onCleared cancels it when the ViewModel goes away.
     */
    private var countdownTimer: CountDownTimer? = null

    // 注销账号相关状态
    var deleteAccountCode by mutableStateOf("")
    var deleteAccountLoading by mutableStateOf(false)
        private set
    var deleteAccountError by mutableStateOf<String?>(null)
        private set

    init {
        checkAuth()
        observeForceLogout()
    }

    /** 获取当前登录用户的手机号（优先用 username，兜底 mobile） */
    fun getCurrentMobile(): String {
        // A blank username falls through to mobile. If userInfo is null, the result is "", which
        // makes both deletion calls return early.
        return userInfo?.username?.takeIf { it.isNotBlank() }
            ?: userInfo?.mobile
            ?: ""
    }

    private fun observeForceLogout() {
        viewModelScope.launch {
            // Each emission resets only authState and userInfo. Unlike logout(), it leaves the
            // input fields and pending reminders untouched.
            SessionEvents.forceLogout.collect {
                authState = AuthState.Unauthenticated
                userInfo = null
            }
        }
    }

    private fun checkAuth() {
        viewModelScope.launch {
            // A stored token is trusted only after the permission call succeeds, and any failure
            // is treated as an expired token.
            if (repository.hasValidToken()) {
                // 验证 token 是否有效：获取用户权限，若失败说明 token 已过期
                repository.getPermissionInfo().fold(
                    onSuccess = { info ->
                        userInfo = info.user
                        authState = AuthState.Authenticated
                        TodoReminderManager.requestSync()
                    },
                    onFailure = { /* token 已过期，转为未登录状态 */
                        authState = AuthState.Unauthenticated
                    }
                )
            } else {
                authState = AuthState.Unauthenticated
            }
        }
    }

    private fun loadUserInfo() {
        viewModelScope.launch {
            // Failures are ignored, so after a successful login authState can be Authenticated
            // while userInfo is still null. That also makes getCurrentMobile return "".
            repository.getPermissionInfo().fold(
                onSuccess = { userInfo = it.user },
                onFailure = { /* silent */ }
            )
        }
    }

    fun sendSmsCode(onSuccess: () -> Unit = {}) {
        // The countdown guard stops a resend while a previous code's 60 seconds are still running.
        if (mobile.isBlank() || countdown > 0) return
        viewModelScope.launch {
            errorMessage = null
            repository.sendSmsCode(mobile).fold(
                onSuccess = {
                    startCountdown()
                    onSuccess()
                },
                onFailure = { errorMessage = it.message }
            )
        }
    }

    fun smsLogin() {
        if (mobile.isBlank() || smsCode.isBlank()) return
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            repository.smsLogin(mobile, smsCode).fold(
                onSuccess = {
                    authState = AuthState.Authenticated
                    loadUserInfo()
                    // 登录完成后同步待办提醒（此时 Token 已就绪）
                    TodoReminderManager.requestSync()
                    PushRegistrar.onLogin()
                },
                onFailure = { errorMessage = it.message }
            )
            // Runs after either fold branch, so the loading flag clears on both success and
            // failure.
            isLoading = false
        }
    }

    fun passwordLogin() {
        if (mobile.isBlank() || password.isBlank()) return
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            repository.passwordLogin(mobile, password).fold(
                onSuccess = {
                    authState = AuthState.Authenticated
                    loadUserInfo()
                    TodoReminderManager.requestSync()
                    PushRegistrar.onLogin()
                },
                onFailure = { errorMessage = it.message }
            )
            isLoading = false
        }
    }

    fun logout() {
        viewModelScope.launch {
            // 退出前先注销设备 token，需要在清除登录态之前执行
            PushRegistrar.onLogout()

            repository.logout()
            authState = AuthState.Unauthenticated
            userInfo = null
            // 登出时取消所有待办提醒
            TodoReminderManager.cancelAll()
            // 清除输入状态
            mobile = ""
            smsCode = ""
            password = ""
        }
    }

    /**
     * 发送注销账号验证码（短信类型 5）
     */
    fun sendDeleteAccountSmsCode() {
        val phone = getCurrentMobile()
        // This uses the same countdown as login codes, so a recent login code also blocks this
        // send.
        if (phone.isBlank() || countdown > 0) return
        viewModelScope.launch {
            deleteAccountError = null
            repository.sendSmsCode(phone, 5).fold(
                onSuccess = { startCountdown() },
                onFailure = { deleteAccountError = it.message }
            )
        }
    }

    /**
     * 注销账号：调用接口，成功后清除本地登录态并重置为 Unauthenticated
     */
    fun deleteAccount(onDone: () -> Unit = {}) {
        val phone = getCurrentMobile()
        if (phone.isBlank() || deleteAccountCode.isBlank()) return
        viewModelScope.launch {
            deleteAccountLoading = true
            deleteAccountError = null
            repository.deleteAccount(phone, deleteAccountCode).fold(
                onSuccess = {
                    PushRegistrar.onLogout()

                    // 清除本地登录态
                    repository.logout()
                    authState = AuthState.Unauthenticated
                    userInfo = null
                    TodoReminderManager.cancelAll()
                    // 重置注销账号相关状态
                    resetDeleteAccountState()
                    onDone()
                },
                onFailure = {
                    deleteAccountError = it.message
                }
            )
            // Cleared after either outcome, mirroring isLoading in the login methods.
            deleteAccountLoading = false
        }
    }

    /**
     * 重置注销账号相关状态
     */
    fun resetDeleteAccountState() {
        deleteAccountCode = ""
        deleteAccountError = null
    }

    fun clearError() { errorMessage = null }

    private fun startCountdown() {
        // Set to 60 at once so the guards block another send before the first tick arrives.
        countdown = 60
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(60_000, 1_000) {
            // The remaining milliseconds are truncated to whole seconds, for example 59_400 ms
            // gives 59. onFinish then sets 0, which re-enables sending.
            override fun onTick(ms: Long) { countdown = (ms / 1000).toInt() }
            override fun onFinish() { countdown = 0 }
        }.also { it.start() }
    }

    override fun onCleared() {
        // Stops the timer so no further ticks write state after the ViewModel is cleared.
        countdownTimer?.cancel()
        super.onCleared()
    }
}
