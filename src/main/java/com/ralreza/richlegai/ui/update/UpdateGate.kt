/*
 * Renders the app-update UI from AppUpdateManager's shared state, mapping each state to an
 * UpdateDialog phase or to a one-time toast. The state is collected as Compose state, so the
 * dialog recomposes as download progress changes. A separate effect turns the manager's message
 * stream into toasts. The dialog callbacks call back into the manager, and the state that results
 * decides what is shown next.
 */
package com.ralreza.richlegai.ui.update

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.ralreza.richlegai.data.update.AppUpdateManager
import com.ralreza.richlegai.data.update.UpdateState

@Composable
fun UpdateGate() {
    val updateState by AppUpdateManager.state.collectAsState()
    val context = LocalContext.current

    // Show toast messages
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once on first composition and runs until UpdateGate
        // leaves composition.
        AppUpdateManager.messages.collect { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    when (val state = updateState) {
        is UpdateState.Available -> {
            UpdateDialog(
                versionName = state.release.latestVersionName,
                releaseNotes = state.release.releaseNotes,
                force = state.forced,
                phase = UpdatePhase.Prompt,
                progress = 0,
                onPrimary = { AppUpdateManager.startDownload() },
                onDismiss = { AppUpdateManager.dismiss() },
            )
        }

        is UpdateState.Downloading -> {
            // During download both callbacks do nothing and the version text is blank, so the
            // dialog offers no action until the state changes.
            UpdateDialog(
                versionName = "",
                releaseNotes = "",
                force = state.forced,
                phase = UpdatePhase.Downloading,
                progress = state.progress,
                onPrimary = {},
                onDismiss = {},
            )
        }

        is UpdateState.ReadyToInstall -> {
            UpdateDialog(
                versionName = "",
                releaseNotes = "",
                force = state.forced,
                phase = UpdatePhase.ReadyToInstall,
                progress = 100,
                onPrimary = { AppUpdateManager.installApk() },
                onDismiss = { AppUpdateManager.dismiss() },
            )
        }

        is UpdateState.UpToDate -> {
            if (state.manual) {
                // Only manual checks give feedback here. Keying on the state shows the fixed toast
                // once for each new UpToDate value, then dismiss is called.
                LaunchedEffect(state) {
                    Toast.makeText(context, "\u5df2\u662f\u6700\u65b0\u7248\u672c", Toast.LENGTH_SHORT).show()
                    AppUpdateManager.dismiss()
                }
            }
        }

        is UpdateState.Error -> {
            if (state.manual) {
                LaunchedEffect(state) {
                    Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                    AppUpdateManager.dismiss()
                }
            }
        }

        else -> {}
    }
}
