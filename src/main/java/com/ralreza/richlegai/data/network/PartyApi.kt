/*
 * Retrofit endpoints that list a matter's parties in two forms: those under its proceedings and
 * those attached to the matter directly. Each list comes back whole, without paging.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.MatterParty
import com.ralreza.richlegai.model.ProceedingParty
import retrofit2.http.GET
import retrofit2.http.Query

interface PartyApi {
    @GET("cases/proceeding/list-parties-by-matter")
    suspend fun listProceedingParties(@Query("matterId") matterId: Long): ApiResponse<List<ProceedingParty>>

    @GET("cases/matter-party/list")
    suspend fun listMatterParties(@Query("matterId") matterId: Long): ApiResponse<List<MatterParty>>
}
