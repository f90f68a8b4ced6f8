/*
 * Retrofit endpoint that loads the document type options already grouped, and it takes no
 * parameters.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.DocumentTypeGroup
import retrofit2.http.GET

interface DocumentTypeApi {

    /** 文档类型分组 */
    @GET("cases/document-type/options")
    suspend fun options(): ApiResponse<List<DocumentTypeGroup>>
}
