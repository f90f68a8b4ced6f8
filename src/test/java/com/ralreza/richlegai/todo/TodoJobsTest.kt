package com.ralreza.richlegai.todo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ralreza.richlegai.data.repository.ScheduleRepository
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.data.local.CrossDeviceStore
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.SEED_PASSWORD
import com.ralreza.richlegai.testing.app
import kotlinx.coroutines.flow.first
import com.ralreza.richlegai.ui.theme.TabSchedule
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The 待办 and 日程 jobs from MainActivity against the stand-in, signed in as the seed user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TodoJobsTest {
    @get:Rule
    val rule = AppRule()
    private val compose get() = rule.compose
    private val today = LocalDate.now()

    /**
     * Unmerged tree so titles inside merged rows count, and returns false instead of throwing when
     * absent.
     */
    private fun shown(t: String) = compose.onAllNodesWithText(t, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun until(c: () -> Boolean) = compose.waitUntil(10_000, c)
    /**
     * Labels can appear more than once, for example as a filter chip and inside a row; the first
     * match is tapped.
     */
    private fun tap(t: String) = compose.onAllNodesWithText(t).onFirst().performClick()
    /**
     * Requiring a click action skips non-clickable nodes that show the same text.
     */
    private fun tab(t: String) = compose.onNode(hasText(t) and hasClickAction()).performClick()
    private fun field(label: String): SemanticsNodeInteraction = compose.onNodeWithText(label)
    /**
     * Returns null when the lookup fails, which the delete test uses to confirm removal.
     */
    private fun task(id: Long): TodoItem? = runBlocking { TodoRepository().get(id).getOrNull() }
    private fun byTitle(t: String) = runBlocking { TodoRepository().getPage(mapOf("title" to t)).getOrThrow().list.single() }
    /**
     * The clickable node beside the title's text is the row's check toggle.
     */
    private fun check(title: String) = compose.onNode(hasClickAction() and hasAnySibling(hasText(title)), useUnmergedTree = true).performClick()
    private fun start() { rule.launch(); rule.waitForText("准备二审答辩意见") }

    /** Shows [date] on the 日程 tab (today or a later date within the next month). */
    private fun openDay(date: LocalDate) {
        // Opens the tab only when the current month header is not already visible.
        if (!shown("${today.year}年${today.monthValue}月")) tab("日程")
        rule.waitForText("${today.year}年${today.monthValue}月")
        // Steps forward at most one month, so only dates in the next month are reachable.
        if (YearMonth.from(date) != YearMonth.from(today)) compose.onNodeWithContentDescription("下一月").performClick()
        // Taps the first node showing the day number, which may also appear elsewhere on screen.
        tap(date.dayOfMonth.toString())
    }

    @Test
    fun list_filtersShowServerResults_pagingAndRoundCheck() {
        start()
        tap("今日")
        // A filter change counts as done only once one item has left and another has appeared.
        until { !shown("提交补充证据清单") && shown("整理劳动争议咨询纪要") }
        check("整理劳动争议咨询纪要")
        // Saved, and the change reported: the 今日 list reloads without it.
        until { task(608)?.status == 2 && !shown("整理劳动争议咨询纪要") }
        tap("重要")
        until { !shown("整理劳动争议咨询纪要") && shown("提交工程造价鉴定申请") }
        tap("已完成")
        until { !shown("提交工程造价鉴定申请") && shown("整理劳动争议咨询纪要") && shown("核对一审判决书送达日期") }
        check("整理劳动争议咨询纪要")
        // Unchecking inside the completed view sets the status back to 0.
        until { task(608)?.status == 0 }
        tap("全部")
        until { !shown("核对一审判决书送达日期") && shown("准备二审答辩意见") }
        val page2 = runBlocking { TodoRepository().getPage(mapOf("statusNotEqual" to "2"), 2, 20).getOrThrow().list }
        val list = compose.onAllNodes(hasScrollToIndexAction()).onFirst()
        // Scrolling to index 20 reaches the end of the first page so the list loads the next one.
        list.performScrollToIndex(20)
        // Retries until the last title of page two exists in the list.
        until { runCatching { list.performScrollToNode(hasText(page2.last().title)) }.isSuccess }
    }

    @Test
    fun detail_completeReopenEditCaseAndDelete() {
        start()
        tap("准备二审答辩意见")
        rule.waitForText("标记完成")
        tap("标记完成")
        rule.waitForText("重新打开")
        // Marking complete stores status 2; reopening stores 0 again.
        assertEquals(2, task(601)?.status)
        tap("重新打开")
        rule.waitForText("标记完成")
        assertEquals(0, task(601)?.status)
        tap("编辑")
        rule.waitForText("编辑待办")
        compose.onNodeWithContentDescription("返回").performClick()
        val matterTitle = task(601)!!.matterTitle!!
        until { !shown("编辑待办") && shown(matterTitle) }
        tap(matterTitle)
        until { !shown("待办详情") && shown("案件详情") }
        rule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        until { !shown("案件详情") && shown("删除") }
        tap("删除")
        tap("确定删除")
        until { !shown("待办详情") && shown("整理劳动争议咨询纪要") && !shown("准备二审答辩意见") }
        assertNull(task(601))
    }

    @Test
    fun newTodo_savedAndShownInListAndCalendar_emptyTitleRefused() {
        start()
        compose.onNodeWithText("+").performClick()
        rule.waitForText("新建待办")
        // The total from before the empty save must stay unchanged after the refusal.
        val total = runBlocking { TodoRepository().getPage().getOrThrow().total }
        tap("保存")
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertEquals(total, runBlocking { TodoRepository().getPage().getOrThrow().total })
        val date = today
        field("标题").performTextInput("递交代理词")
        // Replaced rather than typed into, since the field may already hold a date.
        field("日期").performTextReplacement(date.toString())
        field("时间").performTextInput("10:00")
        tap("普通")
        tap("不关联")
        rule.waitForText("赵敏离婚纠纷")
        tap("赵敏离婚纠纷")
        tap("不提醒")
        tap("提前 30 分钟")
        field("备注").performTextInput("带授权委托书")
        tap("保存")
        until { !shown("新建待办") && shown("递交代理词") }
        val saved = byTitle("递交代理词")
        // take(5) compares hours and minutes whatever the seconds format.
        assertEquals(listOf(date.toString(), "10:00", "HIGH", 104L, 30, "带授权委托书", 0),
            listOf(saved.dueDate, saved.dueTime?.take(5), saved.priority, saved.matterId, saved.remindMinutesBefore, saved.description, saved.status))
        openDay(date)
        rule.waitForText("递交代理词")
    }

    @Test
    fun editTodo_formFilled_changeSavedAndShown() {
        start()
        tap("整理劳动争议咨询纪要")
        rule.waitForText("编辑")
        tap("编辑")
        rule.waitForText("编辑待办")
        // Waiting for the loaded title keeps the replacement from going into an empty form that
        // loading then fills.
        until { shown("整理劳动争议咨询纪要") }
        field("标题").performTextReplacement("整理劳动争议咨询纪要（二）")
        tap("保存")
        until { !shown("编辑待办") && shown("整理劳动争议咨询纪要（二）") }
        val saved = task(608)!!
        // Priority, case and date must stay as they were, since only the title was edited.
        assertEquals(listOf("整理劳动争议咨询纪要（二）", "MEDIUM", 103L, today.toString()),
            listOf(saved.title, saved.priority, saved.matterId, saved.dueDate))
    }

    @Test
    fun schedule_monthsTodayDayItems_taskOpensDeadlineDoesNot() {
        start()
        tab("日程")
        val month = YearMonth.from(today)
        rule.waitForText("${month.year}年${month.monthValue}月")
        compose.onNodeWithContentDescription("下一月").performClick()
        rule.waitForText("${month.plusMonths(1).year}年${month.plusMonths(1).monthValue}月")
        compose.onNodeWithContentDescription("上一月").performClick()
        // Two steps back from next month land on the month before the current one.
        compose.onNodeWithContentDescription("上一月").performClick()
        rule.waitForText("${month.minusMonths(1).year}年${month.minusMonths(1).monthValue}月")
        compose.onNode(hasText("今天") and hasClickAction()).performClick()
        rule.waitForText("${month.year}年${month.monthValue}月")
        // Days with items carry a dot in the schedule colour; others don't.
        val busy = runBlocking { ScheduleRepository().getList(month.atDay(1).toString(), month.atEndOfMonth().toString()).getOrThrow() }
            .map { LocalDate.parse(it.date).dayOfMonth }.toSet() - today.dayOfMonth
        // First day with no items and not today; throws if every other day has items.
        val free = (1..month.lengthOfMonth()).first { it !in busy && it != today.dayOfMonth }
        compose.waitForIdle()
        lateinit var shot: Bitmap
        rule.scenario.onActivity { a -> val v = a.window.decorView
            // A single snapshot of the window supplies the pixels for both dot checks.
            shot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        fun dotted(day: Int) = compose.onAllNodesWithText(day.toString()).onFirst().fetchSemanticsNode().boundsInWindow
            .let { b -> (b.left.toInt() until b.right.toInt()).any { x -> (b.top.toInt() until b.bottom.toInt()).any { y -> shot.getPixel(x, y) == TabSchedule.toArgb() } } }
        // busy.first() requires at least one day other than today to have items.
        assertTrue(dotted(busy.first()))
        assertFalse(dotted(free))
        openDay(today.plusDays(5))
        rule.waitForText("施工现场勘验")
        rule.waitForText("二审举证期限届满")
        tap("二审举证期限届满")
        compose.waitForIdle()
        assertFalse(shown("待办详情"))
        tap("施工现场勘验")
        // Tapping the task item does open the detail.
        rule.waitForText("待办详情")
    }

    @Test
    fun newEvent_savedAsCalendarEventAndShownOnItsDay() {
        start()
        tab("日程")
        compose.onNodeWithContentDescription("新建日程").performClick()
        rule.waitForText("保存")
        val date = today.plusDays(1)
        field("标题").performTextInput("律所例会")
        field("日期").performTextReplacement(date.toString())
        field("时间").performTextInput("09:00")
        tap("保存")
        until { !shown("保存") }
        openDay(date)
        rule.waitForText("律所例会")
        val item = runBlocking { ScheduleRepository().getList(date.toString(), date.toString()).getOrThrow() }.single { it.title == "律所例会" }
        // Events created from the calendar are stored as tasks of type CALENDAR_EVENT.
        assertEquals(listOf("TASK", "CALENDAR_EVENT", "09:00"), listOf(item.sourceType, item.taskType, item.dueTime?.take(5)))
    }

    @Test
    fun emptyList_desktopBannerOpensGuide_dismissalKept() {
        runBlocking { AuthRepository(app.tokenStore).passwordLogin("13900139000", SEED_PASSWORD).getOrThrow() }
        rule.launch()
        rule.waitForText("核实房屋产权登记")
        tap("已完成")
        rule.waitForText("在电脑上处理案卷更高效")
        tap("在电脑上处理案卷更高效")
        rule.waitForText("桌面客户端")
        rule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("暂无待办")
        // The close button whose parent holds the banner text, so a close button elsewhere on
        // screen is not taken.
        compose.onNode(hasContentDescription("关闭") and hasParent(hasText("在电脑上处理案卷更高效", substring = true))).performClick()
        until { !shown("在电脑上处理案卷更高效") }
        assertTrue(runBlocking { CrossDeviceStore(app).dismissedFlow("todo").first() })
    }
}
