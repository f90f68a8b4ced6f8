/*
 * Draws one Material 3 alert dialog. Its title, body and buttons are all chosen from the
 * UpdatePhase the caller passes in. The dialog keeps no state of its own: the caller advances
 * phase and progress and receives both button actions. A back press, a tap outside or the later
 * button can close it only when the update is not forced and no download is running.
 */
package com.ralreza.richlegai.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/**
 * App update dialog. Three phases:
 *  • Prompt            — release notes + 立即更新 / 稍后 (稍后 hidden when [force]).
 *  • Downloading       — live progress bar; no dismissal (force or not).
 *  • ReadyToInstall    — 立即安装 button.
 */
@Composable
@Suppress("FunctionNaming")
fun UpdateDialog(
    versionName: String,
    releaseNotes: String,
    force: Boolean,
    phase: UpdatePhase,
    progress: Int,
    onPrimary: () -> Unit,
    onDismiss: () -> Unit,
) {
    // While downloading, busy hides the primary button, so onPrimary cannot be pressed again until
    // the caller moves to another phase.
    val busy = phase == UpdatePhase.Downloading
    // One flag drives onDismissRequest, both DialogProperties flags and the later button, so every
    // way of closing agrees. For example, force=false with ReadyToInstall gives true, while
    // force=true gives false in every phase.
    val canDismiss = !force && !busy

    // onDismissRequest is checked as well as the properties, so a dismiss request never reaches
    // onDismiss while closing is blocked.
    AlertDialog(
        onDismissRequest = { if (canDismiss) onDismiss() },
        properties =
            DialogProperties(
                dismissOnBackPress = canDismiss,
                dismissOnClickOutside = canDismiss,
            ),
        title = {
            Text(
                text =
                    when (phase) {
                        // The forced prompt title leaves out the version; only the optional prompt
                        // shows "v" followed by versionName.
                        UpdatePhase.Prompt ->
                            if (force) "需要更新到新版本" else "发现新版本 v$versionName"
                        UpdatePhase.Downloading -> "正在下载更新"
                        UpdatePhase.ReadyToInstall -> "下载完成"
                    },
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when (phase) {
                    UpdatePhase.Prompt -> {
                        // Blank notes are skipped so that an empty Text does not add a spacedBy
                        // gap.
                        if (releaseNotes.isNotBlank()) {
                            Text(releaseNotes, color = TextSecondary, fontSize = 14.sp)
                        }
                        // A forced prompt adds a notice that the current version is no longer
                        // supported.
                        if (force) {
                            Text(
                                "当前版本已不再受支持，请更新后继续使用。",
                                color = TextSecondary,
                                fontSize = 13.sp,
                            )
                        }
                    }
                    UpdatePhase.Downloading -> {
                        Text(
                            text = "正在下载更新包… $progress%",
                            color = TextSecondary,
                            fontSize = 14.sp,
                        )
                        // progress is read as a whole percent and scaled to the 0..1 fraction the
                        // indicator takes, so 45 becomes 0.45.
                        LinearProgressIndicator(
                            progress = { progress / 100f },
                            modifier = Modifier.fillMaxWidth(),
                            color = Primary,
                        )
                    }
                    UpdatePhase.ReadyToInstall -> {
                        Text(
                            "更新包已下载完成，点击立即安装。",
                            color = TextSecondary,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        },
        confirmButton = {
            if (!busy) {
                // The same onPrimary serves Prompt and ReadyToInstall; the caller tells the two
                // actions apart by the phase it passed.
                Button(
                    onClick = onPrimary,
                    colors = ButtonDefaults.buttonColors(containerColor = Primary),
                ) {
                    // Only ReadyToInstall gets the install label; Prompt gets the update label.
                    Text(if (phase == UpdatePhase.ReadyToInstall) "立即安装" else "立即更新")
                }
            }
        },
        dismissButton = {
            if (canDismiss) {
                // This button is shown only when canDismiss is true, so a forced update offers no
                // way out except the primary button.
                TextButton(onClick = onDismiss) {
                    Text("稍后", color = TextSecondary)
                }
            }
        },
    )
}
