/*
 * Retrofit endpoint for a paged payment list, where each entry of the caller-built string map is
 * sent as a query parameter.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.PageResult
import com.ralreza.richlegai.model.Payment
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface PaymentApi {
    @GET("cases/payment/page")
    suspend fun getPage(@QueryMap params: Map<String, String>): ApiResponse<PageResult<Payment>>
}
