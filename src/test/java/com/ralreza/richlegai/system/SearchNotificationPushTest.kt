/*
 * Exercises search, the notification list and push handling from MainActivity, signed in, against
 * the rule's server. The push tests drive RichLegaiIntentService directly through Robolectric.
 * deliverClientId runs the service with the intent the push SDK started. deviceOwner reads the
 * server's state page to see which user a client id is registered to. The companion's constants
 * tie the assertions to the server's seeded data.
 */
package com.ralreza.richlegai.system

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.data.push.PushNavigation
import com.ralreza.richlegai.data.push.RichLegaiIntentService
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.SEED_MOBILE
import com.ralreza.richlegai.testing.SEED_PASSWORD
import com.ralreza.richlegai.testing.app
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Search, notifications and push, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchNotificationPushTest {
    @get:Rule
    val rule = AppRule()
    private val compose get() = rule.compose

    /**
     * Reports at once whether any unmerged node shows the text, without waiting.
     */
    private fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Runs the GTIntentService the push SDK stand-in started (the client id it hands over). */
    private fun deliverClientId(): String {
        // Takes the next service start the shadow application recorded and runs that intent
        // through a newly created service.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(RichLegaiIntentService::class.java, intent).create().startCommand(0, 0)
        // The client id handed over is read from the same intent's EXTRA_VALUE.
        return intent.getStringExtra(GTIntentService.EXTRA_VALUE)!!
    }

    /** The stand-in's own view of who a push client id belongs to (null: not registered). */
    private fun deviceOwner(cid: String): String? {
        // Fetches the server's state JSON and takes, with a regex, the userId that follows this
        // client id; null when no entry matches.
        val body = URL("http://127.0.0.1:${rule.server.port}/__stub/state").readText()
        return Regex("\"clientId\":\"$cid\",\"userId\":(\\d+)").find(body)?.groupValues?.get(1)
    }

    @Test
    fun search_findsCasesTodosClients_orShowsEmptyState() {
        rule.launch()
        rule.waitForText("工具")
        compose.onNodeWithContentDescription("搜索").performClick()
        rule.waitForText("输入关键词，搜索案件 / 待办 / 客户")
        // Typing into the only editable field runs the search; the labels give the count of
        // results per kind.
        compose.onNode(hasSetTextAction()).performTextInput("工程")
        rule.waitForText("案件 (2)")
        assertTrue(has("待办 (1)") && has("客户 (1)"))
        // A term that matches nothing shows the empty state.
        compose.onNode(hasSetTextAction()).performTextReplacement("没有这个词zzz")
        rule.waitForText("未找到相关结果")
    }

    @Test
    fun notifications_badgeFiltersAndReadAll() {
        rule.launch()
        rule.waitForText("工具")
        // Waits until the seeded unread count shows before opening the notifications.
        compose.waitUntil(10_000) { has(SEED_UNREAD) }
        compose.onNodeWithContentDescription("通知").performClick()
        // The list opens on a filter that shows action notifications but not info ones; the info
        // tab flips that, and the all tab shows both.
        rule.waitForText(SEED_ACTION_TITLE)
        assertTrue(!has(SEED_INFO_TITLE))
        compose.onNodeWithText("信息").performClick()
        rule.waitForText(SEED_INFO_TITLE)
        assertTrue(!has(SEED_ACTION_TITLE))
        compose.onNodeWithText("全部").performClick()
        rule.waitForText(SEED_ACTION_TITLE)
        assertTrue(has(SEED_INFO_TITLE))
        // Marking everything read and going back must clear the unread count.
        compose.onNodeWithText("全部已读").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("工具")
        compose.waitUntil(10_000) { !has(SEED_UNREAD) }
    }

    @Test
    fun pushRegistration_afterLogin_unregisteredOnLogout() {
        // Signed in at start: the client id the SDK hands over is registered for the user; logging
        // out drops it, signing in again registers it again.
        rule.launch()
        // The client id is delivered right after launch, while signed in, so it gets registered to
        // the current user.
        val cid = deliverClientId()
        rule.waitForText("工具")
        compose.waitUntil(10_000) { deviceOwner(cid) != null }
        rule.waitForText("张", substring = true)
        compose.onAllNodesWithText("张", substring = true)[0].performClick()
        rule.waitForText("退出登录")
        compose.onNodeWithText("退出登录").performClick()
        rule.waitForText("开始使用")
        // Checked without waiting: by the time the welcome screen shows, the server no longer
        // lists an owner for the id.
        assertEquals(null, deviceOwner(cid))
        compose.onNodeWithText("开始使用").performClick()
        rule.waitForText("已有账号？密码登录")
        // These taps use the OnClick semantics action directly instead of performClick, so no
        // touch input is injected.
        compose.onNodeWithText("已有账号？密码登录").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("密码登录")
        compose.onNodeWithTag("terms_checkbox").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("手机号").performTextInput(SEED_MOBILE)
        compose.onNodeWithTag("密码").performTextInput(SEED_PASSWORD)
        compose.onNodeWithText("登录").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("工具")
        // Signing in again registers the same client id again.
        compose.waitUntil(10_000) { deviceOwner(cid) != null }
    }

    @Test
    fun pushMessage_showsNotification_tapOpensTodo_rawTextShownAsIs() {
        // Grants the notification permission so the service can post.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(RichLegaiIntentService::class.java).create().get()
        // A JSON payload and a plain-text message each post one notification, hence the count of
        // 2.
        service.onReceiveMessageData(app, GTTransmitMessage("""{"title":"开庭提醒","body":"明天开庭","target":"todo","id":$SEED_TODO_ID}""".toByteArray()))
        service.onReceiveMessageData(app, GTTransmitMessage("纯文本消息".toByteArray()))
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val posted = nm.allNotifications
        assertEquals(2, posted.size)
        val todo = posted.first { it.extras.getString("android.title") == "开庭提醒" }
        assertEquals("明天开庭", todo.extras.getCharSequence("android.text").toString())
        // Text that isn't JSON becomes the notification text unchanged.
        assertTrue(posted.any { it.extras.getCharSequence("android.text").toString() == "纯文本消息" })
        val tap = shadowOf(todo.contentIntent).savedIntent
        assertEquals("todo_detail/$SEED_TODO_ID", tap.getStringExtra(MainActivity.EXTRA_PUSH_ROUTE))
        // Opened once signed in: the main screen gives way to the todo.
        rule.launch(Intent(tap))
        // Waits until the main screen has gone and the pending push route has been consumed.
        compose.waitUntil(10_000) { !has("工具") && PushNavigation.pending.value == null }
        rule.waitForText("准备二审答辩意见")
    }

    @Test
    fun pushClick_withBothIds_sendsFeedback() {
        val service = Robolectric.buildService(RichLegaiIntentService::class.java).create().get()
        ShadowLog.clear()
        // Only a click carrying both a task id and a message id sends feedback, logged under the
        // PushManager tag; the second click, with a null message id, logs none.
        service.onNotificationMessageClicked(app, GTNotificationMessage("t", "task-1", "msg-1"))
        service.onNotificationMessageClicked(app, GTNotificationMessage("t", "task-2", null))
        val feedback = ShadowLog.getLogsForTag("PushManager").map { it.msg }.filter { it.startsWith("feedback") }
        assertEquals(listOf("feedback taskId=task-1 messageId=msg-1 actionId=90001"), feedback)
    }

    private companion object {
        const val SEED_UNREAD = "5"
        const val SEED_ACTION_TITLE = "待办今日到期"
        const val SEED_INFO_TITLE = "新版本发布"
        const val SEED_TODO_ID = 601L
    }
}
