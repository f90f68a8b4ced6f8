/*
 * Retrofit endpoints for a matter's engagements: list them, fetch one engagement's detail, update
 * it, renew it, and delete a single term. update and deleteTerm report the outcome as a Boolean,
 * while renew returns a Long.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.Engagement
import com.ralreza.richlegai.model.EngagementDetail
import com.ralreza.richlegai.model.EngagementRenewReq
import com.ralreza.richlegai.model.EngagementSaveReq
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface EngagementApi {
    @GET("cases/engagement/list")
    suspend fun getList(@Query("matterId") matterId: Long): ApiResponse<List<Engagement>>

    @GET("cases/engagement/get-detail")
    suspend fun getDetail(@Query("engagementId") engagementId: Long): ApiResponse<EngagementDetail>

    /**
     * The whole save request goes out as the JSON body of a PUT.
     */
    @PUT("cases/engagement/update")
    suspend fun update(@Body req: EngagementSaveReq): ApiResponse<Boolean>

    @POST("cases/engagement/renew")
    suspend fun renew(@Body req: EngagementRenewReq): ApiResponse<Long>

    /**
     * This deletes an engagement term by the term's own id, under the engagement-term path, not an
     * engagement.
     */
    @DELETE("cases/engagement-term/delete")
    suspend fun deleteTerm(@Query("id") id: Long): ApiResponse<Boolean>
}
