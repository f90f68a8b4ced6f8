/*
 * Retrofit interface for registering and unregistering a push client with the server, each call
 * returning a Boolean wrapped in ApiResponse.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Query

interface PushApi {
    /**
     * The request travels as a serialized body; deviceType is 2 unless the caller passes another
     * value.
     */
    @POST("system/push/device/register")
    suspend fun registerDevice(@Body req: RegisterDeviceReq): ApiResponse<Boolean>

    /**
     * Sends only clientId as a query parameter, the same field the register body carries.
     */
    @DELETE("system/push/device/unregister")
    suspend fun unregister(@Query("clientId") clientId: String): ApiResponse<Boolean>

    /**
     * Nullable deviceName and deviceToken default to null.
     */
    @Serializable
    data class RegisterDeviceReq(
        val clientId: String,
        val deviceType: Int = 2,
        val deviceName: String? = null,
        val deviceToken: String? = null
    )
}
