package com.ralreza.richlegai.todo

import android.os.Looper
import com.ralreza.richlegai.data.reminder.ReminderRules
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.Relay
import com.ralreza.richlegai.ui.schedule.ScheduleViewModel
import com.ralreza.richlegai.ui.todo.TodoListViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodoRulesTest {
    @get:Rule
    val rule = AppRule()
    @get:Rule
    val relay = Relay(rule.server)

    /**
     * Polls for up to ten seconds. The looper is idled before each check, so results posted to the
     * main thread land before done is read again.
     */
    private fun until(done: () -> Boolean) = rule.compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    @Test
    fun reminderFireTimeAndExclusions() {
        val utc = ZoneOffset.UTC
        val due = java.time.Instant.parse("2030-03-10T10:00:00Z").toEpochMilli()
        // A 15-minute lead moves the 10:00 UTC due time back by 15 × 60,000 = 900,000 ms.
        assertEquals(due - 15 * 60_000, ReminderRules.fireAtMillis("2030-03-10", "10:00", 15, utc))
        // A time part after the date is ignored and the date alone counts, a seconds field adds
        // 30,000 ms, and a lead of 1440 minutes moves the fire time one whole day earlier.
        assertEquals(due + 30_000 - 1440 * 60_000L, ReminderRules.fireAtMillis("2030-03-10 08:00", "10:00:30", 1440, utc))
        // A null lead fires exactly at the due time.
        assertEquals(due, ReminderRules.fireAtMillis("2030-03-10", "10:00", null, utc))
        // A missing date, a missing time, an unpadded month or an unreadable time each give null
        // rather than a time.
        listOf(null to "10:00", "2030-03-10" to null, "2030-3-10" to "10:00", "2030-03-10" to "ten").forEach { (d, t) ->
            assertNull(ReminderRules.fireAtMillis(d, t, 15, utc))
        }
        // One hour before the due time: a 15-minute fire time is still ahead, and a 90-minute one
        // has already passed.
        val now = due - 60 * 60_000
        assertTrue(ReminderRules.shouldRemind(0, "2030-03-10", "10:00", 15, now, utc))
        assertTrue(ReminderRules.shouldRemind(1, "2030-03-10", "10:00", 15, now, utc))
        // With the same times, a first argument of 0 or 1 allows the reminder and 2 blocks it.
        assertFalse(ReminderRules.shouldRemind(2, "2030-03-10", "10:00", 15, now, utc))
        assertFalse(ReminderRules.shouldRemind(0, "2030-03-10", "10:00", 90, now, utc))
        // Without a time there is no fire time, so there is no reminder.
        assertFalse(ReminderRules.shouldRemind(0, "2030-03-10", null, 15, now, utc))
    }

    @Test
    fun listFilterQueries_andPagingSkipsItemsAlreadyShown() {
        val vm = TodoListViewModel()
        // buildFilterParams is private, so the test reaches it by reflection; renaming it breaks
        // this test at run time, not at compile time.
        val params = TodoListViewModel::class.java.getDeclaredMethod("buildFilterParams").apply { isAccessible = true }
        val today = LocalDate.now().toString()
        // Every filter except 已完成 excludes status 2, and 已完成 alone asks for status 2.
        val expected = mapOf(
            "全部" to mapOf("statusNotEqual" to "2"),
            "重要" to mapOf("priority" to "HIGH", "statusNotEqual" to "2"),
            "今日" to mapOf("dueDateStart" to today, "dueDateEnd" to today, "statusNotEqual" to "2"),
            "已完成" to mapOf("status" to "2"),
        )
        expected.forEach { (filter, query) ->
            vm.selectFilter(filter)
            // The filter name serves as the assertion message, so a failure names the filter it
            // happened on.
            assertEquals(filter, query, params.invoke(vm))
        }
        // A fresh model, so the loads started above cannot land in between.
        val list = TodoListViewModel()
        // Twenty items is one full first page, the same page size used for getPage below.
        until { !list.isLoading && list.items.size == 20 }
        // An item of page 2 already shown (e.g. added meanwhile) is not shown twice.
        val page2 = runBlocking { TodoRepository().getPage(mapOf("statusNotEqual" to "2"), 2, 20).getOrThrow() }
        // Planting that page's first item makes the list 21 long, with one item that page 2 will
        // bring again.
        list.items = list.items + page2.list.first()
        list.loadMore()
        until { !list.isLoadingMore && !list.hasMore }
        // If the repeated item is dropped, the final count equals the server's total; a second
        // copy would make it one more.
        assertEquals(page2.total.toInt(), list.items.size)
        assertEquals(list.items.size, list.items.map { it.id }.distinct().size)
    }

    @Test
    fun listAndScheduleLoads_anEarlierAnswerArrivingLateIsDropped() {
        // use comes first, so every request this test's models send can be held.
        relay.use()
        val list = TodoListViewModel()
        until { !list.isLoading && list.items.size == 20 }
        // Filters switched while the first one's load is still out.
        relay.hold(Regex("[?&]status=2"))
        // awaitHeld makes sure that request is already out before the filter changes again.
        list.selectFilter("已完成"); relay.awaitHeld()
        list.selectFilter("全部")
        until { !list.isLoading }
        val open = list.items
        relay.release()
        // The late 已完成 answer must leave the 全部 items that are now shown unchanged.
        assertEquals(open, list.items)
        // A filter switched while the next page is still out.
        relay.hold(Regex("[?&]pageNo=2&"))
        list.loadMore(); relay.awaitHeld()
        list.selectFilter("已完成")
        until { !list.isLoading }
        val done = list.items
        relay.release()
        assertEquals(done, list.items)
        // The dropped page must also not leave the model stuck in its loading-more state.
        assertFalse(list.isLoadingMore)
        // A month shown while an earlier month's load is still out.
        val schedule = ScheduleViewModel()
        until { !schedule.isLoading && schedule.items.isNotEmpty() }
        // Only next month's load is held, recognised by its first day sent as startDate.
        relay.hold(Regex("startDate=${YearMonth.now().plusMonths(1).atDay(1)}"))
        schedule.nextMonth(); relay.awaitHeld()
        // Returns to the current month while next month's answer is still held.
        schedule.goToToday()
        until { !schedule.isLoading }
        val thisMonth = schedule.items
        relay.release()
        // The current month's items stay in place after the held answer arrives.
        assertEquals(thisMonth, schedule.items)
    }
}
