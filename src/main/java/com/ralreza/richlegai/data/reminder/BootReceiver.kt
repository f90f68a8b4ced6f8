/*
 * After a boot or quick-boot broadcast, reads the stored reminder records and passes every future
 * one to AlarmScheduler, because AlarmManager alarms do not survive a reboot.
 */
package com.ralreza.richlegai.data.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ralreza.richlegai.data.local.ReminderStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 开机/快速开机后把本地持久化的提醒记录重排到 AlarmManager。
 *
 * <p>用 {@link goAsync} 拿 pendingResult，在 IO 协程里读 DataStore + 调 AlarmManager，
 * 完成后 finish() 释放广播。
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != "android.intent.action.QUICKBOOT_POWERON"
        ) {
            // Any other action returns without work.
            return
        }
        val appCtx = context.applicationContext
        // goAsync keeps the broadcast alive past onReceive while the IO coroutine reads the store.
        // finish in the finally block releases it on both success and failure, so it must stay
        // there.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val store = ReminderStore(appCtx)
                val records = store.read()
                val scheduler = AlarmScheduler(appCtx)
                val now = System.currentTimeMillis()
                // 重排只挑未触发的；已过期的不装
                records.filter { it.fireAtMillis > now }.forEach(scheduler::schedule)
                Log.i(TAG, "重启重排完成，记录 ${records.size} 条")
            } catch (e: Exception) {
                Log.w(TAG, "重启重排失败", e)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
