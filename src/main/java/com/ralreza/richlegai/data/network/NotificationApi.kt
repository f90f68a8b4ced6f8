/*
 * Retrofit endpoints for notifications: a page built from caller-supplied query parameters, the
 * unread count, and marking everything as read. read-all is a bodiless PUT whose Int payload is
 * passed back unchanged.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.NotificationItem
import com.ralreza.richlegai.model.PageResult
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.QueryMap

interface NotificationApi {
    @GET("system/notification/page")
    suspend fun getPage(@QueryMap params: Map<String, String>): ApiResponse<PageResult<NotificationItem>>

    @GET("system/notification/get-unread-count")
    suspend fun getUnreadCount(): ApiResponse<Int>

    @PUT("system/notification/read-all")
    suspend fun readAll(): ApiResponse<Int>
}
