package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** 搜索：并发按标题搜案件/待办 + 按姓名搜客户，keyword 作查询参数；
 *  单项失败或接口返回不成功时该项为空列表。 */
class SearchRepository {

    suspend fun search(keyword: String): Result<SearchResults> = runCatching {
        val kw = keyword.trim()
        // A blank or whitespace-only keyword returns empty results without any network call.
        if (kw.isBlank()) return@runCatching SearchResults()
        coroutineScope {
            val mattersDeferred = async {
                runCatching {
                    val response = ApiClient.caseApi.getPage(pageParams("title" to kw))
                    // A non-success response or null data gives an empty list rather than an
                    // error.
                    if (response.isSuccess) response.data?.list ?: emptyList() else emptyList()
                }.getOrDefault(emptyList())
            }
            val todosDeferred = async {
                runCatching {
                    val response = ApiClient.todoApi.getPage(pageParams("title" to kw))
                    if (response.isSuccess) response.data?.list ?: emptyList() else emptyList()
                }.getOrDefault(emptyList())
            }
            val clientsDeferred = async {
                runCatching {
                    val response = ApiClient.clientApi.getPage(pageParams("name" to kw))
                    if (response.isSuccess) response.data?.list ?: emptyList() else emptyList()
                }.getOrDefault(emptyList())
            }
            // All three requests start before any await, so they overlap.
            SearchResults(mattersDeferred.await(), todosDeferred.await(), clientsDeferred.await())
        }
    }

    /**
     * Extra pairs follow the defaults, so pageParams("name" to "Li") yields pageNo=1, pageSize=10,
     * name=Li, with at most ten hits per category.
     */
    private fun pageParams(vararg extra: Pair<String, String>): Map<String, String> =
        mapOf("pageNo" to "1", "pageSize" to "10", *extra)
}
