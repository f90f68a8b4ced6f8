/*
 * Retrofit interface for workflow tasks: paged listing, single fetch, create, update, delete, and
 * completing or reopening a task, each result wrapped in ApiResponse.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.PageResult
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.model.TodoSaveReq
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TodoApi {
    /**
     * Each map entry becomes a query parameter, so the caller supplies filters and paging keys.
     */
    @GET("workflow/workflow-task/page")
    suspend fun getPage(@QueryMap params: Map<String, String>): ApiResponse<PageResult<TodoItem>>

    @GET("workflow/workflow-task/get")
    suspend fun get(@Query("id") id: Long): ApiResponse<TodoItem>

    @POST("workflow/workflow-task/create")
    suspend fun create(@Body body: TodoSaveReq): ApiResponse<Long>

    @PUT("workflow/workflow-task/update")
    suspend fun update(@Body body: TodoSaveReq): ApiResponse<Boolean>

    @DELETE("workflow/workflow-task/delete")
    suspend fun delete(@Query("id") id: Long): ApiResponse<Boolean>

    /**
     * Completion and reopening are POSTs carrying the id in the query string, with no body.
     */
    @POST("workflow/workflow-task/complete-task")
    suspend fun complete(@Query("id") id: Long): ApiResponse<Boolean>

    @POST("workflow/workflow-task/reopen-task")
    suspend fun reopen(@Query("id") id: Long): ApiResponse<Boolean>
}
