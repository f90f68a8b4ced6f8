/*
 * Wraps each authentication call in runCatching, so network or server failures come back as a
 * failed Result instead of a thrown exception. Each call checks the response's success flag, and
 * calls that must return data also check that data is present. When a check fails, the call throws
 * with the server message or a fixed fallback message. Both login paths store the returned tokens
 * in TokenStore before returning, and logout clears them.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.local.TokenStore
import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.AuthApi
import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.LoginResult
import com.ralreza.richlegai.model.PermissionInfo

class AuthRepository(
    private val tokenStore: TokenStore
) {
    /**
     * This getter reads ApiClient.authApi on every access instead of caching it, so each call uses
     * whatever instance ApiClient holds at that moment.
     */
    private val api get() = ApiClient.authApi

    suspend fun sendSmsCode(mobile: String, scene: Int = 1): Result<Boolean> = runCatching {
        val resp = api.sendSmsCode(AuthApi.SendSmsCodeReq(mobile, scene))
        if (!resp.isSuccess) throw Exception(resp.msg ?: "发送失败")
        // A successful response with null data counts as true.
        resp.data ?: true
    }

    suspend fun resetPassword(mobile: String, code: String, password: String): Result<Boolean> = runCatching {
        val resp = api.resetPassword(AuthApi.ResetPasswordReq(mobile, code, password))
        if (!resp.isSuccess) throw Exception(resp.msg ?: "重置密码失败")
        resp.data ?: true
    }

    suspend fun smsLogin(mobile: String, code: String): Result<LoginResult> = runCatching {
        val resp = api.smsLogin(AuthApi.SmsLoginReq(mobile, code))
        // Data is required here because the tokens are saved from it, so a success flag with null
        // data still fails.
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "登录失败")
        // If saving throws, the Result fails even though the server accepted the login.
        saveTokens(resp.data)
        resp.data
    }

    suspend fun passwordLogin(mobile: String, password: String): Result<LoginResult> = runCatching {
        val resp = api.passwordLogin(AuthApi.PasswordLoginReq(mobile, password))
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "登录失败")
        saveTokens(resp.data)
        resp.data
    }

    suspend fun getPermissionInfo(): Result<PermissionInfo> = runCatching {
        val resp = api.getPermissionInfo()
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取用户信息失败")
        resp.data
    }

    suspend fun deleteAccount(mobile: String, code: String): Result<Boolean> = runCatching {
        val resp = api.deleteAccount(AuthApi.DeleteAccountReq(mobile, code))
        if (!resp.isSuccess) throw Exception(resp.msg ?: "注销失败")
        resp.data ?: true
    }

    suspend fun logout(): Result<Unit> = runCatching {
        // Local tokens are cleared even if the server call fails
        try {
            api.logout()
        } catch (e: Exception) {
        }
        // If clearing throws, the Result fails.
        tokenStore.clear()
    }

    /**
     * This returns a plain Boolean rather than a Result, so errors from the store reach the
     * caller.
     */
    suspend fun hasValidToken(): Boolean = tokenStore.hasValidToken()

    private suspend fun saveTokens(result: LoginResult) {
        tokenStore.saveTokens(
            accessToken = result.accessToken,
            refreshToken = result.refreshToken,
            expiresTime = result.expiresTime,
            userId = result.userId
        )
    }
}
