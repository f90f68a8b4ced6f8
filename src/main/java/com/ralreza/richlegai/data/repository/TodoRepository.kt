package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.TodoApi
import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.PageResult
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.model.TodoSaveReq

/**
 * 待办仓库：统一处理待办相关的请求与错误。
 */
class TodoRepository {

    /** 获取 API 实例 */
    private val api: TodoApi get() = ApiClient.todoApi

    /** 分页查询待办列表 */
    suspend fun getPage(filters: Map<String, String> = emptyMap(), pageNo: Int = 1, pageSize: Int = 20): Result<PageResult<TodoItem>> =
        runCatching {
            val allFilters = mutableMapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString())
            // Caller filters are added after the defaults, so a filter key "pageNo" or "pageSize"
            // overrides the parameter, e.g. pageNo=1 with filters {"pageNo":"3"} sends 3.
            allFilters.putAll(filters)
            val resp: ApiResponse<PageResult<TodoItem>> = api.getPage(allFilters)
            // A success flag with null data still counts as failure here, as it does in get and
            // create.
            if (resp.isSuccess && resp.data != null) resp.data
            else throw Exception(resp.msg ?: "获取待办列表失败")
        }

    /** 获取单条待办详情 */
    suspend fun get(id: Long): Result<TodoItem> =
        runCatching {
            val resp = api.get(id)
            if (resp.isSuccess && resp.data != null) resp.data
            else throw Exception(resp.msg ?: "获取待办详情失败")
        }

    /** 创建待办，返回新记录 id */
    suspend fun create(req: TodoSaveReq): Result<Long> =
        runCatching {
            val resp = api.create(req)
            if (resp.isSuccess && resp.data != null) resp.data
            else throw Exception(resp.msg ?: "创建待办失败")
        }

    /** 更新待办 */
    suspend fun update(req: TodoSaveReq): Result<Boolean> =
        runCatching {
            val resp = api.update(req)
            // Null data on success counts as true, while an explicit false comes back as a
            // successful false; delete, complete and reopen behave the same way.
            if (resp.isSuccess) (resp.data ?: true)
            else throw Exception(resp.msg ?: "更新待办失败")
        }

    /** 删除待办 */
    suspend fun delete(id: Long): Result<Boolean> =
        runCatching {
            val resp = api.delete(id)
            if (resp.isSuccess) (resp.data ?: true)
            else throw Exception(resp.msg ?: "删除待办失败")
        }

    /** 标记待办完成 */
    suspend fun complete(id: Long): Result<Boolean> =
        runCatching {
            val resp = api.complete(id)
            if (resp.isSuccess) (resp.data ?: true)
            else throw Exception(resp.msg ?: "完成待办失败")
        }

    /** 恢复已完成的待办 */
    suspend fun reopen(id: Long): Result<Boolean> =
        runCatching {
            val resp = api.reopen(id)
            if (resp.isSuccess) (resp.data ?: true)
            else throw Exception(resp.msg ?: "恢复待办失败")
        }
}
