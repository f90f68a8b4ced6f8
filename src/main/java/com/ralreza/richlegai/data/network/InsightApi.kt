/*
 * Retrofit endpoints for a matter's workflow insights: list them, then adopt or dismiss one by id.
 * Both actions are POSTs with the id as a query parameter and no body; adopt returns a Long and
 * dismiss a Boolean.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.Insight
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface InsightApi {
    @GET("workflow/insight/list-by-matter")
    suspend fun listByMatter(@Query("matterId") matterId: Long): ApiResponse<List<Insight>>

    @POST("workflow/insight/adopt")
    suspend fun adopt(@Query("id") id: Long): ApiResponse<Long>

    @POST("workflow/insight/dismiss")
    suspend fun dismiss(@Query("id") id: Long): ApiResponse<Boolean>
}
