/*
 * Retrofit endpoint that pages through clients, with every filter and paging value supplied by the
 * caller as a string map.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.Client
import com.ralreza.richlegai.model.PageResult
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ClientApi {
    @GET("cases/client/page")
    suspend fun getPage(@QueryMap params: Map<String, String>): ApiResponse<PageResult<Client>>
}
