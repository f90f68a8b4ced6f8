/*
 * Fetches a matter's activity log through ActivityLogApi and wraps each call in a Result. Both
 * methods hit the same endpoint; recent always requests page 1 and returns just the list.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ActivityLogApi
import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.model.ActivityLog
import com.ralreza.richlegai.model.PageResult

class ActivityLogRepository {
    /**
     * Read through a getter, so each call uses whatever ApiClient.activityLogApi holds at that
     * moment.
     */
    private val api: ActivityLogApi get() = ApiClient.activityLogApi

    suspend fun recent(matterId: Long, pageSize: Int = 3): Result<List<ActivityLog>> {
        return runCatching {
            val resp = api.recent(matterId, 1, pageSize)
            // An unsuccessful response or null data becomes a failure carrying the server message,
            // or fixed text when there is none.
            if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取案件动态失败")
            resp.data.list
        }
    }

    suspend fun page(matterId: Long, pageNo: Int, pageSize: Int = 15): Result<PageResult<ActivityLog>> {
        return runCatching {
            val resp = api.recent(matterId, pageNo, pageSize)
            if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取案件动态失败")
            resp.data
        }
    }
}
