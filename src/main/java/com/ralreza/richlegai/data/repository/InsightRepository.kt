/*
 * Calls the insight API to list a matter's insights and to adopt or dismiss one, wrapping each
 * reply in a Result whose failure carries the server message or a fixed fallback.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.model.Insight

class InsightRepository {
    /**
     * A getter, so every call reads ApiClient.insightApi afresh instead of keeping the instance
     * from construction.
     */
    private val api get() = ApiClient.insightApi

    suspend fun listByMatter(matterId: Long): Result<List<Insight>> = runCatching {
        val response = api.listByMatter(matterId)
        if (response.isSuccess && response.data != null) response.data
        else throw Exception(response.msg ?: "获取洞察列表失败")
    }

    suspend fun adopt(id: Long): Result<Long> = runCatching {
        val response = api.adopt(id)
        if (response.isSuccess && response.data != null) response.data
        else throw Exception(response.msg ?: "采纳失败")
    }

    suspend fun dismiss(id: Long): Result<Boolean> = runCatching {
        val response = api.dismiss(id)
        // Dismiss succeeds even when data is null and then returns true, whereas adopt fails on
        // null data.
        if (response.isSuccess) response.data ?: true
        else throw Exception(response.msg ?: "忽略失败")
    }
}
