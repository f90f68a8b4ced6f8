/*
 * Declares the suspend Retrofit endpoints for member authentication: SMS code delivery, SMS or
 * password login, password reset, logout, permission lookup, account deletion and token refresh.
 * Every call returns its payload wrapped in ApiResponse. The nested @Serializable request classes
 * are serialized as request bodies. Both logins and the refresh return a LoginResult.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.LoginResult
import com.ralreza.richlegai.model.PermissionInfo
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 认证 API
 */
interface AuthApi {

    /** 获取手机验证码 */
    @POST("member/auth/send-sms-code")
    suspend fun sendSmsCode(@Body req: SendSmsCodeReq): ApiResponse<Boolean>

    /**
     * Request body for sendSmsCode; scene is an integer passed through unchanged.
     */
    @Serializable
    data class SendSmsCodeReq(
        val mobile: String,
        val scene: Int
    )

    /** 使用手机短信验证码登录 */
    @POST("member/auth/sms-login")
    suspend fun smsLogin(@Body req: SmsLoginReq): ApiResponse<LoginResult>

    /**
     * Request body for smsLogin, pairing the mobile number with the received SMS code.
     */
    @Serializable
    data class SmsLoginReq(
        val mobile: String,
        val code: String
    )

    /** 使用手机密码登录 */
    @POST("member/auth/login")
    suspend fun passwordLogin(@Body req: PasswordLoginReq): ApiResponse<LoginResult>

    @Serializable
    data class PasswordLoginReq(
        val mobile: String,
        val password: String
    )

    /** 重置密码信息 */
    @PUT("member/user/reset-password")
    suspend fun resetPassword(@Body req: ResetPasswordReq): ApiResponse<Boolean>

    /**
     * A reset needs an SMS code for the mobile number as well as the new password.
     */
    @Serializable
    data class ResetPasswordReq(
        val mobile: String,
        val code: String,
        val password: String
    )

    /** 退出登录 */
    @POST("member/auth/logout")
    suspend fun logout(): ApiResponse<Boolean>

    /** 获取登录用户权限信息 */
    @GET("member/auth/get-permission-info")
    suspend fun getPermissionInfo(): ApiResponse<PermissionInfo>

    /** 注销用户 */
    @POST("member/user/delete-account")
    suspend fun deleteAccount(@Body req: DeleteAccountReq): ApiResponse<Boolean>

    /**
     * Account deletion is confirmed with an SMS code, not a password.
     */
    @Serializable
    data class DeleteAccountReq(
        val mobile: String,
        val code: String
    )

    /**
     * Unlike the other POST calls, the refresh token goes in the query string rather than a body.
     */
    @POST("member/auth/refresh-token")
    suspend fun refreshToken(@Query("refreshToken") token: String): ApiResponse<LoginResult>
}
