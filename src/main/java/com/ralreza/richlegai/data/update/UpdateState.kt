/*
 * Represents every update step as one sealed value, from idle and checking through an available
 * release, download progress and a ready APK, to up-to-date or error.
 */
package com.ralreza.richlegai.data.update

import com.ralreza.richlegai.model.AndroidRelease
import java.io.File

sealed interface UpdateState {
    data object Idle : UpdateState

    data object Checking : UpdateState

    data class UpToDate(
        val manual: Boolean,
    ) : UpdateState

    /**
     * Available, Downloading and ReadyToInstall each carry their own forced flag, so it stays with
     * the update as it moves through these states.
     */
    data class Available(
        val release: AndroidRelease,
        val forced: Boolean,
    ) : UpdateState

    data class Downloading(
        val progress: Int,
        val forced: Boolean,
    ) : UpdateState

    data class ReadyToInstall(
        val apk: File,
        val forced: Boolean,
    ) : UpdateState

    data class Error(
        val message: String,
        val manual: Boolean,
    ) : UpdateState
}
