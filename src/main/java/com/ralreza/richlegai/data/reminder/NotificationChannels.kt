/*
 * Creates the two high-importance notification channels whose ids are used when posting to-do
 * reminders and remote pushes.
 */
package com.ralreza.richlegai.data.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * 两个通知通道，均为高优先级：
 * <ul>
 *   <li>[TODO_REMINDER]：待办提醒的本地通知；
 *   <li>[REMOTE_PUSH]：远程推送。
 * </ul>
 */
object NotificationChannels {
    const val TODO_REMINDER = "todo_reminder"
    const val REMOTE_PUSH = "remote_push"

    fun ensure(context: Context) {
        // Channels exist only from Android O, so older versions return without work. Creating an
        // existing channel id again does not fail, so ensure can be called repeatedly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val todo = NotificationChannel(
            TODO_REMINDER,
            "待办提醒",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "待办事项到期 / 提前提醒"
        }
        val push = NotificationChannel(
            REMOTE_PUSH,
            "消息推送",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "案件动态、开庭 / 期限等远程推送通知"
        }
        mgr.createNotificationChannel(todo)
        mgr.createNotificationChannel(push)
    }
}
