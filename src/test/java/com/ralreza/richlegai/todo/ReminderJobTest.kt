package com.ralreza.richlegai.todo

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.data.reminder.AlarmScheduler
import com.ralreza.richlegai.data.reminder.ReminderRules
import com.ralreza.richlegai.data.reminder.TodoReminderManager
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.app
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.todo.TodoDetailViewModel
import com.ralreza.richlegai.util.TodoEvents
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Local reminders of the seed's 二审开庭 (606: +9d 09:30, 1440 minutes before). */
@RunWith(RobolectricTestRunner::class)
class ReminderJobTest {
    @get:Rule
    val rule = AppRule()

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val fireAt = ReminderRules.fireAtMillis(LocalDate.now().plusDays(9).toString(), "09:30", 1440)

    /**
     * Runs the main looper before each check so work the app posted there has executed.
     */
    private fun until(c: () -> Boolean) = rule.compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }
    private fun scheduled() = alarms.scheduledAlarms.any { it.triggerAtMs == fireAt }

    @Test
    fun reminder_setAtColdStart_firesNotification_cancelledByCompleteAndLogout_restoredAfterBoot() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // init keeps the first application of this JVM; start it for this test's application as
        // RichLegaiApp.onCreate does in a fresh process.
        TodoReminderManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        TodoReminderManager.init(app, app.tokenStore)
        rule.launch()
        until(::scheduled)

        // Fires the alarm whose time matches, then idles the main looper so the notification is
        // posted.
        alarms.fireAlarm(alarms.scheduledAlarms.first { it.triggerAtMs == fireAt })
        shadowOf(Looper.getMainLooper()).idle()
        // single() also asserts exactly one notification is showing.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("二审开庭", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)

        TodoDetailViewModel(606).apply { until { todo != null } }.toggleComplete()
        until { !scheduled() }
        runBlocking { TodoRepository().reopen(606).getOrThrow() }
        // The reopen bypasses the UI, so the change is announced explicitly for the app to
        // reschedule.
        TodoEvents.notifyChanged()
        until(::scheduled)

        // A reboot clears the alarms; BOOT_COMPLETED sets them again from the stored reminders.
        AlarmScheduler(app).cancel(606)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        until(::scheduled)

        // Logs out through the activity's own AuthViewModel, as the UI would.
        rule.scenario.onActivity { ViewModelProvider(it)[AuthViewModel::class.java].logout() }
        until { !scheduled() }
    }
}
