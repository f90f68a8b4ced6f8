/*
 * Fetches calendar items between two date strings, either of which may be null, and returns them
 * as a Result.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.ScheduleApi
import com.ralreza.richlegai.model.CalendarItem

class ScheduleRepository {

    private val api: ScheduleApi get() = ApiClient.scheduleApi

    suspend fun getList(startDate: String?, endDate: String?): Result<List<CalendarItem>> = runCatching {
        val response = api.getList(startDate, endDate)
        // Unsuccessful or null-data responses fail with the server message, else a fixed fallback.
        if (!response.isSuccess || response.data == null) {
            throw Exception(response.msg ?: "获取日程列表失败")
        }
        response.data
    }
}
