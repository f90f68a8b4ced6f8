/*
 * Fetches a matter's parties and its proceeding parties from the party API, turning each wrapped
 * response into a Result that fails when the response is unsuccessful or carries no data.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.PartyApi
import com.ralreza.richlegai.model.MatterParty
import com.ralreza.richlegai.model.ProceedingParty

class PartyRepository {

    /**
     * A getter, so ApiClient.partyApi is read on every call rather than captured once.
     */
    private val api: PartyApi get() = ApiClient.partyApi

    suspend fun matterParties(matterId: Long): Result<List<MatterParty>> = runCatching {
        val response = api.listMatterParties(matterId)
        if (!response.isSuccess || response.data == null) {
            throw Exception(response.msg ?: "获取当事人失败")
        }
        response.data
    }

    suspend fun proceedingParties(matterId: Long): Result<List<ProceedingParty>> = runCatching {
        val response = api.listProceedingParties(matterId)
        if (!response.isSuccess || response.data == null) {
            throw Exception(response.msg ?: "获取审级当事人失败")
        }
        response.data
    }
}
