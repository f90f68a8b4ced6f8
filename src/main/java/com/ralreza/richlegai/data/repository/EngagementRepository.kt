/*
 * Turns each engagement network call into a Result. An unsuccessful response, or null data where
 * data is returned, throws with the server message or a fixed fallback text. runCatching then
 * wraps that exception, or any thrown by the API call, as a failure. No state is kept between
 * calls.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.EngagementApi
import com.ralreza.richlegai.model.Engagement
import com.ralreza.richlegai.model.EngagementDetail
import com.ralreza.richlegai.model.EngagementRenewReq
import com.ralreza.richlegai.model.EngagementSaveReq

/**
 * 委托与收费仓库：委托列表、委托详情/编辑、收费条款、续约。
 */
class EngagementRepository {
    /**
     * This is a getter with no backing field, so every call reads ApiClient.engagementApi afresh.
     */
    private val api: EngagementApi get() = ApiClient.engagementApi

    suspend fun getList(matterId: Long): Result<List<Engagement>> = runCatching {
        val resp = api.getList(matterId)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取委托列表失败")
        resp.data
    }

    suspend fun getDetail(engagementId: Long): Result<EngagementDetail> = runCatching {
        val resp = api.getDetail(engagementId)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取委托详情失败")
        resp.data
    }

    suspend fun update(req: EngagementSaveReq): Result<Unit> = runCatching {
        val resp = api.update(req)
        // Only the success flag is checked here because there is no data to return; deleteTerm
        // follows the same rule.
        if (!resp.isSuccess) throw Exception(resp.msg ?: "保存失败")
    }

    suspend fun renew(req: EngagementRenewReq): Result<Long> = runCatching {
        val resp = api.renew(req)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "续约失败")
        resp.data
    }

    suspend fun deleteTerm(id: Long): Result<Unit> = runCatching {
        val resp = api.deleteTerm(id)
        if (!resp.isSuccess) throw Exception(resp.msg ?: "删除失败")
    }
}
