/*
 * Downloads a URL into a documents folder under the given cache directory, using one shared OkHttp
 * client on the IO dispatcher. The file name has its path separators removed before use. A non-2xx
 * or bodiless response raises an exception instead of returning a file.
 */
package com.ralreza.richlegai.data.network

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 通用文件下载器。
 */
object FileDownloader {

    /**
     * All downloads share this client; connecting may take up to 20 seconds and each read up to
     * 60.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * 下载文件到 cacheDir/documents/，返回本地文件。
     */
    suspend fun download(url: String, fileName: String, cacheDir: File): File = withContext(Dispatchers.IO) {
        // The result of mkdirs is ignored, so if the folder cannot be created the failure shows up
        // when the output stream is opened.
        val dir = File(cacheDir, "documents").also { it.mkdirs() }
        // An existing file with the same cleaned name is overwritten, so "a/b.pdf" and "a\b.pdf"
        // both end up as "a_b.pdf".
        val target = File(dir, fileName.sanitize())
        val req = Request.Builder().url(url).build()
        // execute blocks the thread, which is why the body runs under Dispatchers.IO, and use
        // closes the response even when an exception is thrown.
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw Exception("下载失败：HTTP ${resp.code}")
            val body = resp.body ?: throw Exception("下载失败：响应为空")
            target.outputStream().use { out ->
                body.byteStream().copyTo(out)
            }
        }
        target
    }

    private fun String.sanitize(): String {
        // 把路径分隔符替换为下划线，去掉首尾空白
        val cleaned = replace(Regex("[/\\\\]"), "_").trim()
        // Only blank names fall back here: "  " trims to empty and becomes "document", while "/"
        // becomes "_".
        return cleaned.ifEmpty { "document" }
    }
}
