/*
 * Retrofit endpoints for case documents: listing a matter's documents, getting a download link,
 * reading extracted text, and listing version history. The document ids from listByMatter are the
 * keys the other three calls take.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.model.ApiResponse
import com.ralreza.richlegai.model.CaseDocumentListItem
import com.ralreza.richlegai.model.DocumentDownload
import com.ralreza.richlegai.model.DocumentRawText
import com.ralreza.richlegai.model.DocumentVersionItem
import retrofit2.http.GET
import retrofit2.http.Query

interface DocumentApi {

    @GET("cases/document/list-by-matter")
    suspend fun listByMatter(@Query("matterId") matterId: Long): ApiResponse<List<CaseDocumentListItem>>

    /**
     * The document id goes out under the query name "id" here and in rawText, but under
     * "documentId" in versions.
     */
    @GET("cases/document/download-url")
    suspend fun downloadUrl(@Query("id") documentId: Long): ApiResponse<DocumentDownload>

    /** 当前版本或指定版本的抽取文本（单条） */
    @GET("cases/document/raw-text")
    suspend fun rawText(
        @Query("id") documentId: Long,
        @Query("versionId") versionId: Long? = null
    ): ApiResponse<DocumentRawText>

    /** 文档的版本历史 */
    @GET("cases/document/versions")
    suspend fun versions(@Query("documentId") documentId: Long): ApiResponse<List<DocumentVersionItem>>
}
