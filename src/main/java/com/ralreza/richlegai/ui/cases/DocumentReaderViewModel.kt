/*
 * Holds the Compose state for a document reader screen. It loads the document's version list,
 * selects the current version and fetches that version's full raw text. Switching versions bumps a
 * token, so only the newest text request may update rawText and textLoading. It also downloads the
 * original file into a cache directory and passes it to a callback, with the downloading flag
 * blocking overlapping downloads. Failures go to message, which the UI clears with consumeMessage.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralreza.richlegai.data.network.FileDownloader
import com.ralreza.richlegai.data.repository.DocumentRepository
import com.ralreza.richlegai.model.DocumentVersionItem

import java.io.File

import kotlinx.coroutines.launch

/** 文档阅读页状态。 */
class DocumentReaderViewModel(
    private val documentId: Long,
    val displayName: String,
    authorshipRaw: String?,
    val typeLabel: String?
) : ViewModel() {

    private val repository = DocumentRepository()
    val authorship = DocumentAuthorship.from(authorshipRaw)

    var versions by mutableStateOf<List<DocumentVersionItem>>(emptyList())
        private set
    /** 选中版本；null = 当前版本 */
    var selected by mutableStateOf<DocumentVersionItem?>(null)
        private set
    /** 当前选中版本的 raw_text（整段） */
    var rawText by mutableStateOf("")
        private set
    var isLoading by mutableStateOf(true); private set
    var textLoading by mutableStateOf(false); private set
    var errorMessage by mutableStateOf<String?>(null); private set
    var downloading by mutableStateOf(false); private set
    var busyText by mutableStateOf("下载中…"); private set
    var message by mutableStateOf<String?>(null); private set

    val currentVersion: DocumentVersionItem?
        get() = versions.find { it.current } ?: versions.firstOrNull()
    val onHistory: Boolean
        get() {
            // This is false when nothing is selected or the list is empty, and true only when the
            // selected id differs from the current version's id.
            val s = selected ?: return false
            val c = currentVersion ?: return false
            return s.id != c.id
        }

    /** 防切版乱序：每次切换自增，迟到的旧请求靠比对丢弃 */
    private var textToken = 0

    init {
        // Loading starts on construction, so versions are requested as soon as the ViewModel
        // exists.
        loadInitial()
    }

    fun loadInitial() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            repository.versions(documentId)
                .onSuccess { list ->
                    versions = list
                    // Selecting the current version first means onHistory starts out false.
                    selected = currentVersion
                    isLoading = false
                    // 默认加载当前版本全文
                    textToken++
                    loadText(currentVersion, textToken)
                }
                .onFailure { errorMessage = it.message; isLoading = false }
        }
    }

    /** 切换版本：取该版全文（整段替换） */
    fun select(v: DocumentVersionItem) {
        // Picking the already selected version does nothing, so no refetch happens and the token
        // stays the same.
        if (v.id == selected?.id) return
        selected = v
        textToken++
        val token = textToken
        viewModelScope.launch { loadText(v, token) }
    }

    private suspend fun loadText(version: DocumentVersionItem?, token: Int) {
        textLoading = true
        repository.rawText(documentId, version?.id).onSuccess { text ->
            if (token == textToken) rawText = text   // 只接收最新一次的结果
        }.onFailure {
            if (token == textToken) {
                rawText = ""
                message = "全文加载失败"
            }
        }
        // Only the newest request clears the spinner, so an older request that finishes late
        // cannot hide a newer one's loading state.
        if (token == textToken) textLoading = false
    }

    /** 取原件：后端直链 → 下载到 cache → 回给 UI */
    fun prepareOriginal(
        cacheDir: File,
        action: OriginalAction,
        onReady: (File, OriginalAction) -> Unit
    ) {
        // Calls made while a download is in progress are ignored.
        if (downloading) return
        viewModelScope.launch {
            downloading = true
            busyText = if (action == OriginalAction.PREVIEW) "打开中…" else "下载中…"
            // mapCatching turns a download exception into a failure handled below, and the file
            // name falls back to displayName plus ".pdf".
            repository.downloadUrl(documentId)
                .mapCatching { d ->
                    FileDownloader.download(
                        d.url,
                        d.fileName ?: "$displayName.pdf",
                        cacheDir
                    )
                }
                .onSuccess { onReady(it, action) }
                .onFailure {
                    message = "原件${if (action == OriginalAction.PREVIEW) "预览" else "下载"}失败：${it.message}"
                }
            // This runs after both the success and failure handlers, so the flag is reset either
            // way.
            downloading = false
        }
    }

    fun showMessage(text: String) { message = text }
    /**
     * The UI calls this after showing a message so it is shown only once.
     */
    fun consumeMessage() { message = null }
}
