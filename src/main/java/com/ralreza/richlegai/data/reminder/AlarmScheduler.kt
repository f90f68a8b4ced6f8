package com.ralreza.richlegai.data.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.ralreza.richlegai.model.ReminderRecord

/**
 * 基于 AlarmManager 的待办提醒调度器：按 [ReminderRecord.fireAtMillis] 设闹钟，
 * 并负责取消与全量重排。
 */
class AlarmScheduler(private val context: Context) {

    private val alarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun schedule(record: ReminderRecord) {
        // No alarm is set for a time at or before now; a record whose fireAtMillis equals the
        // current time returns here without touching AlarmManager.
        if (record.fireAtMillis <= System.currentTimeMillis()) return
        val pi = buildPendingIntent(record)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !alarmManager.canScheduleExactAlarms()
            ) {
                // 没授权 SCHEDULE_EXACT_ALARM：降级到非 exact 但仍允许低功耗唤醒
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    record.fireAtMillis,
                    pi
                )
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    record.fireAtMillis,
                    pi
                )
            }
        } catch (t: SecurityException) {
            // 设置闹钟抛 SecurityException：再试一次非 exact，失败则放弃
            Log.w(TAG, "setExact 抛 SecurityException，降级 setAndAllowWhileIdle todoId=${record.todoId}", t)
            // A failure of this retry is swallowed, so schedule never passes a SecurityException
            // to its caller; in that case the alarm is simply not set.
            runCatching {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    record.fireAtMillis,
                    pi
                )
            }
        }
    }

    fun cancel(todoId: Long) {
        val pi = buildCancelPendingIntent(todoId)
        alarmManager.cancel(pi)
    }

    /**
     * 把记录全量装填进闹钟：已过期跳过，未触发的 PI 会用 FLAG_UPDATE_CURRENT 覆盖老的同 requestCode PI。
     */
    fun rescheduleAll(records: List<ReminderRecord>, previousIds: Set<Long>) {
        // 先把"不在当前列表里"的旧提醒全量 cancel
        val newIds = records.map { it.todoId }.toSet()
        (previousIds - newIds).forEach { cancel(it) }
        // Every record goes through schedule, which skips expired ones. Records that already have
        // an alarm are overwritten, not duplicated, because request code and action match.
        records.forEach { schedule(it) }
    }

    /** 批量取消提醒。 */
    fun cancelAll(todoIds: Set<Long>) {
        todoIds.forEach { cancel(it) }
    }

    private fun buildPendingIntent(record: ReminderRecord): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = ReminderReceiver.ACTION_FIRE
            putExtra(ReminderReceiver.EXTRA_TODO_ID, record.todoId)
            putExtra(ReminderReceiver.EXTRA_TITLE, record.title)
            putExtra(ReminderReceiver.EXTRA_BODY, record.body)
        }
        return PendingIntent.getBroadcast(
            context,
            record.todoId.toInt(),
            intent,
            pendingFlags()
        )
    }

    private fun buildCancelPendingIntent(todoId: Long): PendingIntent {
        // 重新构造一个最小 intent，requestCode 必须与 buildPendingIntent 相同，action 也要与之匹配，
        // 否则 cancel 不会命中已注册的 PI。其它 extra 不影响匹配。
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = ReminderReceiver.ACTION_FIRE
        }
        return PendingIntent.getBroadcast(
            context,
            todoId.toInt(),
            intent,
            pendingFlags()
        )
    }

    private fun pendingFlags(): Int {
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent take the new extras. Both builders
        // use these same flags, so the cancel lookup resolves to the registered PendingIntent.
        return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }

    companion object {
        private const val TAG = "AlarmScheduler"
    }
}
