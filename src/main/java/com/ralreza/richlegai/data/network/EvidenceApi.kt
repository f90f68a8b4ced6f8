/*
 * Retrofit endpoint that returns all evidence records of one matter in a single unpaged list.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.Evidence
import retrofit2.http.GET
import retrofit2.http.Query

interface EvidenceApi {
    @GET("cases/evidence/list")
    suspend fun getList(@Query("matterId") matterId: Long): ApiResponse<List<Evidence>>
}
