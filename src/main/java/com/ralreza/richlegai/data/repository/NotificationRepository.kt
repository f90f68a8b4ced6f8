/*
 * Calls the notification API for a page of notifications, the unread count and marking all as
 * read, wrapping each reply in a Result whose failure carries the server message or a fixed
 * fallback.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.model.NotificationItem
import com.ralreza.richlegai.model.PageResult

class NotificationRepository {
    private val api get() = ApiClient.notificationApi

    suspend fun getPage(pageNo: Int = 1, pageSize: Int = 20): Result<PageResult<NotificationItem>> = runCatching {
        // Paging values go to the API as a string map, so the defaults send pageNo "1" and
        // pageSize "20".
        val params = mapOf(
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString()
        )
        val response = api.getPage(params)
        if (response.isSuccess && response.data != null) response.data
        else throw Exception(response.msg ?: "获取通知失败")
    }

    suspend fun getUnreadCount(): Result<Int> = runCatching {
        val response = api.getUnreadCount()
        // A successful reply without data yields 0 rather than a failure; readAll below does the
        // same.
        if (response.isSuccess) response.data ?: 0
        else throw Exception(response.msg ?: "获取未读数失败")
    }

    suspend fun readAll(): Result<Int> = runCatching {
        val response = api.readAll()
        if (response.isSuccess) response.data ?: 0
        else throw Exception(response.msg ?: "全部已读失败")
    }
}
