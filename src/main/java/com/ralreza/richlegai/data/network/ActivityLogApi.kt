/*
 * Retrofit endpoint that fetches recent activity log entries as a paged result, either for one
 * matter or without that filter.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ActivityLog
import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.PageResult
import retrofit2.http.GET
import retrofit2.http.Query

interface ActivityLogApi {

    /**
     * Retrofit leaves a null matterId out of the query string, and by default the first page of
     * three entries is requested.
     */
    @GET("cases/activity-log/recent")
    suspend fun recent(
        @Query("matterId") matterId: Long?,
        @Query("pageNo") pageNo: Int = 1,
        @Query("pageSize") pageSize: Int = 3
    ): ApiResponse<PageResult<ActivityLog>>
}
