/*
 * Renders the settings page as a status-bar-padded column: a fixed back bar over a scrolling list
 * of grouped rows. Its only local state is the flag that shows the clear-cache dialog. The
 * account, legal and desktop rows just call the navigation callbacks the caller passes in. The
 * reminder rows open Android system settings screens directly from the current Context.
 * SettingsGroup draws a caption over a rounded card, and SettingsRow draws one clickable line with
 * an optional trailing icon and a divider beneath it.
 */
package com.ralreza.richlegai.ui.profile

import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.reminder.ReminderPermissions
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/** 设置：账号、提醒权限（系统设置）、法律文档、桌面端与清除缓存。 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onResetPassword: () -> Unit,
    onLegalDoc: (String, String) -> Unit,
    onDeleteAccount: () -> Unit,
    onDesktopGuide: () -> Unit,
) {
    // The Context is needed to start the system settings activities, to reach cacheDir and to show
    // the Toast.
    val context = LocalContext.current
    // Set true by the 清除缓存 row and set false when the dialog is confirmed, cancelled or dismissed.
    // remember keeps it across recompositions but not after the screen leaves composition.
    var showClearCache by remember { mutableStateOf(false) }
    // The status-bar insets are applied here so the 44dp back bar is not drawn under the system
    // bar.
    Column(Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars)) {
        Row(
            Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = ComposableSingletonsSettingsScreen.backIcon)
            Text("设置", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        // Only this inner list scrolls, so the back bar above it stays in place.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            SettingsGroup("账号") {
                SettingsRow("重置密码", onClick = onResetPassword)
                // The overdue text color marks this row as destructive; what deleting the account
                // involves is left to onDeleteAccount.
                SettingsRow("注销账号", color = StatusOverdueText, onClick = onDeleteAccount)
            }
            SettingsGroup("提醒") {
                // EXTRA_APP_PACKAGE tells the system which app's notification settings page to
                // open.
                SettingsRow("通知权限", ComposableSingletonsSettingsScreen.notificationSettingsIcon) {
                    // startActivity throws when no activity resolves the intent. runCatching
                    // swallows that, so on such a device the tap does nothing.
                    runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        )
                    }
                }
                SettingsRow("精确闹钟", ComposableSingletonsSettingsScreen.exactAlarmSettingsIcon) {
                    ReminderPermissions.openExactAlarmSettings(context)
                }
                SettingsRow("电池优化", ComposableSingletonsSettingsScreen.batterySettingsIcon) {
                    ReminderPermissions.requestIgnoreBatteryOptimizations(context)
                }
            }
            SettingsGroup("通用") {
                // The second argument is a file name handed to onLegalDoc together with the page
                // title; how it is shown is up to the caller.
                SettingsRow("用户协议") { onLegalDoc("用户协议", "user_agreement.html") }
                SettingsRow("隐私政策") { onLegalDoc("隐私政策", "privacy_policy.html") }
                SettingsRow("桌面客户端", onClick = onDesktopGuide)
                // This only raises the flag. Files are deleted in the dialog's confirm button, so
                // a tap on the row removes nothing by itself.
                SettingsRow("清除缓存") { showClearCache = true }
            }
        }
    }
    // The dialog is declared after the Column, so it is drawn over the whole page.
    if (showClearCache) {
        // Confirm deletes every child of cacheDir but keeps the directory itself. If listFiles
        // returns null, nothing is deleted. The results of deleteRecursively are not checked, so
        // the Toast appears either way. Tapping outside the dialog behaves like 取消.
        AlertDialog(
            onDismissRequest = { showClearCache = false },
            title = ComposableSingletonsSettingsScreen.clearCacheDialogTitle,
            text = ComposableSingletonsSettingsScreen.clearCacheDialogText,
            confirmButton = {
                TextButton(onClick = {
                    // Documents and update packages are downloaded into the cache folder.
                    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    showClearCache = false
                    Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show()
                }, content = ComposableSingletonsSettingsScreen.clearCacheConfirmText)
            },
            dismissButton = {
                TextButton(onClick = { showClearCache = false }, content = ComposableSingletonsSettingsScreen.cancelText)
            },
        )
    }
}

/**
 * Draws the caption outside the card and the rows inside a rounded card. The clip also keeps each
 * row's click ripple inside the rounded corners.
 */
@Composable
private fun SettingsGroup(label: String, content: @Composable () -> Unit) {
    Text(
        label,
        color = TextSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(start = 4.dp, top = 20.dp, bottom = 8.dp),
    )
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard)) { content() }
}

/**
 * A fixed 48dp line where the whole width, not only the title text, takes the tap.
 */
@Composable
private fun SettingsRow(
    title: String,
    trailing: (@Composable () -> Unit)? = null,
    color: Color = TextPrimary,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().height(48.dp).clickable(onClick = onClick).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = color, fontSize = 16.sp)
        // When trailing is null nothing is drawn, and SpaceBetween leaves the title alone at the
        // start.
        trailing?.invoke()
    }
    // Every row gets this divider, including the last one in a group. It is indented 16dp to line
    // up with the title text.
    HorizontalDivider(Modifier.padding(start = 16.dp), color = Separator)
}
