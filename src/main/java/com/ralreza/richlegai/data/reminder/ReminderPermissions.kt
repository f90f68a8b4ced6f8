/*
 * Checks the three user-revocable settings that reminders depend on and opens the matching system
 * screens. The checks treat a platform too old for a permission as granted. Every settings launch
 * goes through startActivitySafe, which falls back to the app details page.
 */
package com.ralreza.richlegai.data.reminder

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * 提醒相关授权的判断与引导（跳转系统设置页）。
 *
 * <p>涉及三个用户可在系统设置里撤销的授权：
 * <ol>
 *   <li>{@code SCHEDULE_EXACT_ALARM}（Android 12+）——精确闹钟；
 *   <li>{@code POST_NOTIFICATIONS}（Android 13+）——发通知；
 *   <li>{@code REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}——电池优化白名单。
 * </ol>
 */
object ReminderPermissions {

    fun hasNotificationPermission(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so earlier versions
        // report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun canScheduleExact(context: Context): Boolean {
        // Before Android 12 exact alarms need no grant, which matches the exact branch
        // AlarmScheduler.schedule takes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return mgr.canScheduleExactAlarms()
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * 打开系统设置页让用户开启「精确闹钟」。Android 12+ 由官方提供 action，其它版本回退到
     * 「应用详情」页。
     */
    fun openExactAlarmSettings(context: Context) {
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The package URI points the exact-alarm settings screen at this app rather than a
            // general list.
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                .setData(Uri.fromParts("package", context.packageName, null))
        } else {
            appDetailsIntent(context)
        }
        startActivitySafe(context, intent)
    }

    /**
     * 弹系统对话框让用户把应用加入电池优化白名单。
     */
    fun requestIgnoreBatteryOptimizations(context: Context) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.fromParts("package", context.packageName, null))
        startActivitySafe(context, intent)
    }

    private fun appDetailsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))

    /**
     * 启动失败时回退到 [Settings.ACTION_APPLICATION_DETAILS_SETTINGS]，再失败则忽略。
     */
    private fun startActivitySafe(context: Context, intent: Intent) {
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK is added because the context may not be an Activity. If the
            // intent cannot be started, for example when no activity handles the action, the app
            // details page is tried instead, and a second failure is ignored so callers never get
            // an exception.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure {
            runCatching {
                context.startActivity(
                    appDetailsIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
