/*
 * Loads one page of payment records for an engagement, sending the engagement id and paging values
 * as string query parameters and unwrapping the response into a Result.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.PaymentApi
import com.ralreza.richlegai.model.PageResult
import com.ralreza.richlegai.model.Payment

class PaymentRepository {

    private val api: PaymentApi get() = ApiClient.paymentApi

    suspend fun getPage(
        engagementId: Long,
        pageNo: Int = 1,
        pageSize: Int = 20
    ): Result<PageResult<Payment>> = runCatching {
        // Every value is sent as a string; with the defaults the request carries pageNo 1 and
        // pageSize 20.
        val queryParams = mutableMapOf(
            "engagementId" to engagementId.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString()
        )
        val response = api.getPage(queryParams)
        if (!response.isSuccess || response.data == null) {
            throw Exception(response.msg ?: "获取付款记录失败")
        }
        response.data
    }
}
