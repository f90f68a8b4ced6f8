/*
 * Declares one Retrofit GET that fetches calendar items between two dates.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.CalendarItem
import retrofit2.http.GET
import retrofit2.http.Query

interface ScheduleApi {
    /**
     * Both dates are nullable; Retrofit leaves out any query parameter whose value is null.
     */
    @GET("workflow/calendar/list")
    suspend fun getList(
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): ApiResponse<List<CalendarItem>>
}
