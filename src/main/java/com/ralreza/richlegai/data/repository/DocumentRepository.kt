/*
 * Wraps the document and document-type API calls in suspend functions that return Result. Each
 * succeeds with data taken from the response when the server reports success, and otherwise fails
 * with the server message or a fixed fallback text. Exceptions thrown by a call also end up as a
 * failed Result.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.model.CaseDocumentListItem
import com.ralreza.richlegai.model.DocumentDownload
import com.ralreza.richlegai.model.DocumentVersionItem

class DocumentRepository {

  /**
   * These getters read ApiClient again on every access instead of holding one instance.
   */
  private val api get() = ApiClient.documentApi
  private val typeApi get() = ApiClient.documentTypeApi

  suspend fun listByMatter(matterId: Long): Result<List<CaseDocumentListItem>> =
    runCatching {
      val resp = api.listByMatter(matterId)
      if (resp.isSuccess) return@runCatching resp.data ?: emptyList()
      throw Exception(resp.msg ?: "获取文书列表失败")
    }

  suspend fun versions(documentId: Long): Result<List<DocumentVersionItem>> =
    runCatching {
      val resp = api.versions(documentId)
      if (resp.isSuccess) return@runCatching resp.data ?: emptyList()
      throw Exception(resp.msg ?: "获取版本列表失败")
    }

  suspend fun rawText(documentId: Long, versionId: Long? = null): Result<String> =
    runCatching {
      val resp = api.rawText(documentId, versionId)
      // A successful response with no data or no rawText yields an empty string, not a failure.
      if (resp.isSuccess) return@runCatching resp.data?.rawText ?: ""
      throw Exception(resp.msg ?: "获取全文失败")
    }

  suspend fun downloadUrl(documentId: Long): Result<DocumentDownload> =
    runCatching {
      val resp = api.downloadUrl(documentId)
      // A successful response without data counts as a failure here, unlike the list calls.
      if (resp.isSuccess && resp.data != null) return@runCatching resp.data
      throw Exception(resp.msg ?: "获取下载链接失败")
    }

  suspend fun documentTypeLabels(): Result<Map<String, String>> =
    runCatching {
      val resp = typeApi.options()
      if (!resp.isSuccess) throw Exception(resp.msg ?: "获取文书类型字典失败")
      // Flattens all groups into one code-to-name map, so a repeated code keeps the name put last.
      buildMap {
        resp.data?.forEach { group ->
          group.options?.forEach { opt -> put(opt.code, opt.name) }
        }
      }
    }
}
