/*
 * Drives the case section screens end to end under Robolectric. Each test launches MainActivity
 * with a push-route extra that names a section of matter 101 or 102. It then finds, taps and waits
 * on nodes by their text through the rule's Compose test rule. The private helpers handle the
 * timing: gone polls until a text is absent, tap clicks one unmerged node, and seek scrolls a lazy
 * list by key or index until a text shows. The documents test also reads, through Robolectric's
 * application shadow, the intents the app started, to check what it hands to other apps.
 */
package com.ralreza.richlegai.cases

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextReplacement
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.app
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The case todos, insights, documents and engagements sections, from MainActivity (opened through the app's own push route) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CasesBJobsTest {
    @get:Rule
    val rule = AppRule()
    private val compose get() = rule.compose

    /**
     * Starts the activity the way a tapped push does, so the route string alone decides which
     * section opens; the rule keeps the launched scenario.
     */
    private fun open(route: String) {
        rule.launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_PUSH_ROUTE, route))
    }

    /**
     * Polls the unmerged tree, which also sees texts inside merged rows, until no node shows the
     * text; waitUntil throws after ten seconds instead of returning false.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * onNodeWithText fails when no node or more than one node matches, so the text must be unique
     * on screen.
     */
    private fun tap(text: String, substring: Boolean = false) =
        compose.onNodeWithText(text, substring = substring, useUnmergedTree = true).performClick()

    /**
     * Tries 50 times, 200 ms apart, about ten seconds in all. An Int key is taken as an item index
     * and anything else, such as a String or Long, as a lazy-list item key. A failed scroll, for
     * instance while the list is still loading and the key is absent, is caught by runCatching and
     * retried.
     */
    private fun seek(key: Any, text: String) {
        repeat(50) {
            val scrolled = runCatching { compose.onNode(hasScrollToKeyAction()).run { if (key is Int) performScrollToIndex(key) else performScrollToKey(key) } }.isSuccess
            if (scrolled && compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(200)
        }
        // Reached only when all 50 tries pass without the text showing; the failure message names
        // the text.
        error("$text not found")
    }

    @Test
    fun caseTodos_filterToggleAndOpen() {
        open("matter_section/101/todo")
        rule.waitForText("准备二审答辩意见")
        // Clicks the clickable node whose parent holds the title, not the title text itself.
        compose.onNode(hasClickAction() and hasParent(hasText("准备二审答辩意见", substring = true))).performClick()
        // Done: the list reloads (TodoEvents) and the open filter no longer holds it.
        gone("准备二审答辩意见")
        tap("已完成")
        gone("提交补充证据清单")
        rule.waitForText("准备二审答辩意见")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("已完成").fetchSemanticsNodes().isNotEmpty() }
        tap("准备二审答辩意见")
        gone("案件待办")
    }

    @Test
    fun insights_adoptMakesTodo_dismissRemoves() {
        open("matter_section/101/insight")
        rule.waitForText("二审举证期限即将届满")
        // Adopting the first insight shows a confirmation and removes the insight from the list.
        compose.onAllNodesWithText("采纳并转为待办")[0].performClick()
        rule.waitForText("已转为待办")
        gone("二审举证期限即将届满")
        val todos = runBlocking { TodoRepository().getPage(mapOf("matterId" to "101"), 1, 50).getOrThrow().list }
        assertTrue(todos.any { it.title == "二审举证期限即将届满" })
        // Dismisses the insight that is now first, which leaves with its own confirmation text.
        compose.onAllNodesWithText("忽略")[0].performClick()
        rule.waitForText("已忽略该洞察")
        gone("对方以不可抗力作为主要抗辩")
    }

    @Test
    fun documents_treeReaderVersionsAndOriginal() {
        open("matter_section/101/documents")
        rule.waitForText("法律文书")
        // Collapse-all hides document rows and expand-all restores them; tapping a category header
        // then toggles only that category.
        tap("全部折叠")
        gone("起诉状")
        tap("全部展开")
        rule.waitForText("起诉状")
        tap("法律文书")
        gone("起诉状")
        tap("法律文书")
        // Several nodes can show this name, so the first one is clicked to open the reader.
        compose.onAllNodesWithText("起诉状", useUnmergedTree = true)[0].performClick()
        rule.waitForText("诉讼请求", substring = true)
        tap("V1", substring = true)
        rule.waitForText("民事起诉状（初稿）")
        // The shadow records every activity the app starts, read back in order by
        // nextStartedActivity.
        val shadow = shadowOf(app)
        for ((button, action) in listOf("预览原件" to Intent.ACTION_VIEW, "分享原件" to Intent.ACTION_SEND)) {
            // Drains intents left from earlier steps so the next one read belongs to this button.
            while (shadow.nextStartedActivity != null) Unit
            tap(button)
            var started: Intent? = null
            // Polls up to 51 times, 200 ms apart, idling Compose each time, since the intent may
            // only be started after asynchronous work.
            for (i in 0..50) { compose.waitForIdle(); started = shadow.nextStartedActivity; if (started != null) break; Thread.sleep(200) }
            // The recorded intent wraps the real one in EXTRA_INTENT: VIEW for preview, SEND for
            // share.
            @Suppress("DEPRECATION") val inner = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(action, inner.action)
            // A view intent carries the URI as data and a send intent as EXTRA_STREAM; either must
            // come from the app's FileProvider with read permission granted.
            @Suppress("DEPRECATION") val uri = inner.data ?: inner.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.ralreza.richlegai.fileprovider", uri.authority)
            assertTrue(inner.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The file sits under cacheDir/documents, named by the URI's last path segment, and
            // must begin with the PDF header.
            assertTrue(File(app.cacheDir, "documents/${uri.lastPathSegment}").readText().startsWith("%PDF"))
        }
    }

    // Robolectric never idles with a text field in a dialog wider than 320dp (robolectric#8460).
    @Test
    @Config(qualifiers = "w320dp-h1000dp-xhdpi")
    fun engagement_detailEditRenewDeleteTerm() {
        // The finance section is one lazy list, so each item is reached by scrolling to its key
        // before it is checked or tapped.
        open("matter_section/101/finance")
        seek("p9301", "一审律师费首期")
        // A Long key goes through performScrollToKey, so 9202L must equal the list's own key, type
        // included.
        seek(9202L, "第 2 期续约")
        tap("编辑")
        // The second editable field of the edit form takes the new description; the index follows
        // the form's field order.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("二审及执行阶段全程代理")
        tap("保存")
        seek(0, "二审及执行阶段全程代理")
        tap("续约")
        // On the renew form the first editable field gets the amount 9000.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("9000")
        tap("保存")
        // Index 4 scrolls by position, because the new term's key isn't known in advance.
        seek(4, "第 3 期续约")
        seek(9201L, "首次签约")
        // Deletes through the first delete button on screen after scrolling to key 9201L.
        compose.onAllNodesWithText("删除")[0].performClick()
        gone("首次签约")
    }

    @Test
    fun engagement_closedShowsWhyNotRenewable() {
        // Matter 102's engagement has ended: its reason text shows, and no renew node exists at
        // all.
        open("matter_section/102/finance")
        rule.waitForText("委托已终止")
        assertTrue(compose.onAllNodesWithText("续约").fetchSemanticsNodes().isEmpty())
    }
}
