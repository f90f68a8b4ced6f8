/*
 * Wraps the case API in Kotlin Result values for callers. Each method makes one call inside
 * runCatching. A response that is not successful, or that has null data, becomes an exception with
 * the server's msg or a fixed fallback text. Callers therefore see a failed Result and never a
 * null payload.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.MatterDetailBootstrap
import com.ralreza.richlegai.model.MatterStatusCounts
import com.ralreza.richlegai.model.MatterTabCounts
import com.ralreza.richlegai.model.PageResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class CaseRepository {
    /**
     * The custom getter reads ApiClient.caseApi on every use, so a replaced client instance is
     * picked up without rebuilding this repository.
     */
    private val api get() = ApiClient.caseApi

    suspend fun getPage(
        status: String? = null,
        pageNo: Int = 1,
        pageSize: Int = 20
    ): Result<PageResult<Matter>> = runCatching {
        val params = mutableMapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString())
        // A null, empty or whitespace status leaves the filter out of the query entirely.
        if (!status.isNullOrBlank()) params["status"] = status
        val resp = api.getPage(params)
        // Null data counts as failure even when isSuccess is true.
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取案件列表失败")
        resp.data
    }

    suspend fun get(id: Long): Result<Matter> = runCatching {
        val resp = api.get(id)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取案件详情失败")
        resp.data
    }

    /**
     * For example, {"title":"A","fee":12,"note":null} is sent as {"title":"A","fee":12}. Values
     * that are neither numbers nor booleans, such as enums or dates, go as their toString text.
     */
    suspend fun create(params: Map<String, Any?>): Result<Long> = runCatching {
        // The kotlinx converter can't write Any, so the fields go as a JSON object; nulls are left out.
        val body = JsonObject(params.filterValues { it != null }.mapValues { (_, v) ->
            when (v) {
                is Number -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                else -> JsonPrimitive(v.toString())
            }
        })
        val resp = api.create(body)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "创建案件失败")
        resp.data
    }

    suspend fun detailBootstrap(matterId: Long): Result<MatterDetailBootstrap> = runCatching {
        val resp = api.detailBootstrap(matterId)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取案件详情失败")
        resp.data
    }

    suspend fun tabCounts(matterId: Long): Result<MatterTabCounts> = runCatching {
        val resp = api.tabCounts(matterId)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取计数失败")
        resp.data
    }

    suspend fun statusCounts(): Result<MatterStatusCounts> = runCatching {
        val resp = api.statusCounts()
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取状态计数失败")
        resp.data
    }
}
