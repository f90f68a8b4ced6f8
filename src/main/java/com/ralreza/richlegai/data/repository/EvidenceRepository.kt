/*
 * Fetches a matter's evidence list as a Result, failing with the server message or a fallback when
 * the response is unsuccessful or its data is null.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.EvidenceApi
import com.ralreza.richlegai.model.Evidence

/**
 * 证据仓库：案件证据列表。
 */
class EvidenceRepository {
    /**
     * Read from ApiClient on each access.
     */
    private val api: EvidenceApi get() = ApiClient.evidenceApi

    suspend fun getList(matterId: Long): Result<List<Evidence>> = runCatching {
        val resp = api.getList(matterId)
        if (!resp.isSuccess || resp.data == null) throw Exception(resp.msg ?: "获取证据列表失败")
        resp.data
    }
}
