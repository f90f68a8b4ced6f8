package com.ralreza.richlegai.cases

import android.os.Looper
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.Relay
import com.ralreza.richlegai.ui.cases.CaseTodoListViewModel
import com.ralreza.richlegai.ui.cases.CaseDocumentTreeViewModel
import com.ralreza.richlegai.ui.cases.DocumentAuthorship
import com.ralreza.richlegai.ui.cases.DocumentBusinessCategory.EVIDENCE
import com.ralreza.richlegai.ui.cases.DocumentBusinessCategory.INTERNAL_NOTE
import com.ralreza.richlegai.ui.cases.DocumentBusinessCategory.LEGAL_DOC
import com.ralreza.richlegai.ui.cases.DocumentBusinessCategory.MATTER_OPS
import com.ralreza.richlegai.ui.cases.DocumentBusinessCategory.MY_SUBMISSION
import com.ralreza.richlegai.ui.cases.EngagementViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the documents and engagements sections rest on, over the stand-in's seed. */
@RunWith(RobolectricTestRunner::class)
class CasesBRulesTest {
    @get:Rule
    val rule = AppRule()
    @get:Rule
    val relay = Relay(rule.server)

    /**
     * Runs queued main-looper tasks every 10 ms for up to ten seconds, because the view models
     * publish their results there; the final assert fails the test if the condition never held.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(done())
    }

    @Test
    fun documentsGroupByAuthorshipThenCategory() {
        val vm = CaseDocumentTreeViewModel(101)
        settle { !vm.isLoading }
        assertEquals(DocumentAuthorship.known, vm.segments)
        // Matter 101's documents open on the MINE segment, grouped by category in the order
        // listed.
        assertEquals(DocumentAuthorship.MINE, vm.selected)
        assertEquals(listOf(LEGAL_DOC, EVIDENCE, MATTER_OPS, INTERNAL_NOTE, MY_SUBMISSION), vm.groups.map { it.category })
        assertEquals("起诉状", vm.typeLabel(vm.groups[0].docs[0]))
        // Collapsing everything is undone by switching segment, because selecting an authorship
        // expands all groups again.
        vm.setAllExpanded(false)
        assertFalse(vm.allExpanded)
        vm.selectAuthorship(DocumentAuthorship.THIRD)
        assertTrue(vm.allExpanded)
        assertEquals(listOf("第三人陈述意见"), vm.groups.single().docs.map { it.name })
        // segmentCount counts one authorship while another segment is selected.
        assertEquals(2, vm.segmentCount(DocumentAuthorship.COURT))
    }

    @Test
    fun onlyAnActiveEngagementRenews() {
        val hints = listOf(101L, 102L, 103L).map { id ->
            EngagementViewModel(id).also { vm -> settle { !vm.isLoading } }
        }
        // Only matter 101's engagement is renewable; 102 and 103 each give their own hint, and the
        // renewable one gives none.
        assertEquals(listOf(true, false, false), hints.map { it.isRenewable })
        assertNull(hints[0].nonRenewableHint)
        assertEquals("委托已终止", hints[1].nonRenewableHint)
        assertEquals("承接中，请在桌面端完成签约后即可续约", hints[2].nonRenewableHint)
    }

    @Test
    fun caseTodoFilters_anEarlierFiltersLateAnswerIsDropped() {
        // Sends this test's requests through the relay so that one of them can be held.
        relay.use()
        val vm = CaseTodoListViewModel(101)
        settle { !vm.isLoading && vm.items.isNotEmpty() }
        // Holds any request with status=2 in its query, which the DONE filter sends, and waits
        // until it is actually held.
        relay.hold(Regex("[?&]status=2"))
        vm.selectFilter(CaseTodoListViewModel.Filter.DONE); relay.awaitHeld()
        // The ALL request answers first while DONE's answer is still held.
        vm.selectFilter(CaseTodoListViewModel.Filter.ALL)
        settle { !vm.isLoading }
        val all = vm.items
        // Once DONE's late answer is released, the items must stay those of ALL, so an answer for
        // an earlier filter is dropped.
        relay.release()
        assertEquals(all, vm.items)
    }
}
