/*
 * Retrofit endpoints for matters. They cover a paged listing with caller-built query parameters, a
 * single lookup, the detail bootstrap and tab counts for one matter, creation from a raw JSON
 * body, and account-wide status counts. Each call suspends and returns its payload wrapped in
 * ApiResponse.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.MatterDetailBootstrap
import com.ralreza.richlegai.model.MatterStatusCounts
import com.ralreza.richlegai.model.MatterTabCounts
import com.ralreza.richlegai.model.PageResult
import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CaseApi {
    /**
     * Every map entry is sent as a query parameter, so filter and paging keys must use the names
     * the server expects.
     */
    @GET("cases/matter/page")
    suspend fun getPage(@QueryMap params: Map<String, String>): ApiResponse<PageResult<Matter>>

    @GET("cases/matter/get")
    suspend fun get(@Query("id") id: Long): ApiResponse<Matter>

    @GET("cases/matter/detail-bootstrap")
    suspend fun detailBootstrap(
        @Query("matterId") matterId: Long
    ): ApiResponse<MatterDetailBootstrap>

    @GET("cases/matter/tab-counts")
    suspend fun tabCounts(
        @Query("matterId") matterId: Long
    ): ApiResponse<MatterTabCounts>

    /**
     * The result is the new matter's id.
     */
    @POST("cases/matter/create")
    suspend fun create(@Body body: JsonObject): ApiResponse<Long>

    /** 账号全量状态分布 */
    @GET("cases/matter/status-counts")
    suspend fun statusCounts(): ApiResponse<MatterStatusCounts>
}
