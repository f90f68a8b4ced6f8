/*
 * Tests the ViewModel rules behind the case screens without any UI: how party sides are assigned
 * and grouped, and how activity paging avoids duplicates. ViewModels are built directly, and
 * until() pumps the main looper so that their loading work completes. matterWithTwoActivityPages
 * builds fresh data through the repositories, and the paging tests in both files share it.
 */
package com.ralreza.richlegai.cases

import android.os.Looper
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoSaveReq
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.ui.cases.ActivityTimelineViewModel
import com.ralreza.richlegai.ui.cases.PartyListViewModel
import com.ralreza.richlegai.ui.cases.PartySide
import com.ralreza.richlegai.ui.cases.partyTint
import com.ralreza.richlegai.ui.theme.TextTertiary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A new matter with 17 activity entries (its creation and 16 tasks): two pages of 15. */
internal fun matterWithTwoActivityPages(): Long = runBlocking {
    // Creating the matter itself writes the first activity entry.
    val id = CaseRepository().create(mapOf("title" to "分页测试案件")).getOrThrow()
    repeat(16) { TodoRepository().create(TodoSaveReq(title = "任务$it", matterId = id)).getOrThrow() }
    id
}

/** The rules the case screens rest on, through their ViewModels against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CasesARulesTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Polls the condition and throws IllegalStateException("timed out") after 10 seconds.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Under Robolectric, work posted to the main thread runs only when the looper is
            // idled, so without this the ViewModels never finish loading.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun partySides_primaryRoleIsOurs_otherRolesOpposing_thirdPartyApart_proceedingsGrouped() {
        val vm = PartyListViewModel(101)
        // Both conditions are needed: loading can end before the proceeding data has been filled
        // in.
        until { !vm.isLoading && vm.proceedingParties.isNotEmpty() }
        // 陈青禾 shares the primary party's role, so is ours although not primary.
        assertEquals(mapOf(5001L to PartySide.OURS, 5002L to PartySide.OURS, 5003L to PartySide.OPPOSING, 5004L to PartySide.THIRD), vm.sideByPartyId)
        // Segments come in a fixed order, and the member counts match the sides above: two ours,
        // one opposing, one third party.
        assertEquals(listOf("我方", "对方", "第三人"), vm.matterSegments.map { it.title })
        assertEquals(listOf(2, 1, 1), vm.matterSegments.map { it.members.size })
        assertEquals(listOf("一审", "二审"), vm.proceedingGroups.map { it.title })
        assertEquals(PartySide.OPPOSING.tint, vm.partyTint(5003L))
        // A party with no id gets the neutral colour instead of a side's tint.
        assertEquals(TextTertiary, vm.partyTint(null))
    }

    @Test
    fun timelinePaging_dropsIdsAlreadyLoadedWhenNewActivityShiftsThePages() {
        val matterId = matterWithTwoActivityPages()
        val vm = ActivityTimelineViewModel(matterId)
        until { !vm.isLoading && vm.items.isNotEmpty() }
        assertEquals(15, vm.items.size)
        assertTrue(vm.hasMore)
        val newestBefore = vm.items.first().id
        // One more entry shifts the pages: page 2 now starts with the last entry of page 1.
        runBlocking { TodoRepository().create(TodoSaveReq(title = "补充证据目录", matterId = matterId)).getOrThrow() }
        // loadMore only appends older pages and never refetches page 1.
        vm.loadMore()
        until { !vm.isLoadingMore }
        val ids = vm.items.map { it.id }
        assertEquals(ids.distinct(), ids)
        assertEquals(17, ids.size)
        // The new entry is not added at the top, so the first item is unchanged.
        assertEquals(newestBefore, ids.first())
    }
}
