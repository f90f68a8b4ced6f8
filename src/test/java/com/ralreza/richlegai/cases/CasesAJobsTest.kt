/*
 * Drives the case screens end to end through MainActivity, a test rule that owns the server, and a
 * Relay that can fail chosen requests. Helpers open the case list or case 101 and wait for known
 * seed texts before each test continues. Every assertion relies on that seed data: 26 matters, 18
 * in progress, 6 closed, and case 101's parties, evidence and activity. Only one test switches on
 * the Relay and sets a failure pattern.
 */
package com.ralreza.richlegai.cases

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextInput
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.Relay
import com.ralreza.richlegai.testing.app
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The case list, new case, case detail and its parties, activity, evidence and placeholder sections, from MainActivity against the stand-in's seed (26 matters of the user). */
@RunWith(RobolectricTestRunner::class)
class CasesAJobsTest {
    /**
     * Must be declared before relay, because property initialisers run in order and relay needs
     * rule.server.
     */
    @get:Rule
    val rule = AppRule()
    @get:Rule
    val relay = Relay(rule.server)
    /**
     * A getter, so it always reads the rule's current compose test rule.
     */
    private val compose get() = rule.compose

    /**
     * Waiting for "工具" first confirms the main screen is up before the cases tab is tapped.
     */
    private fun openCases() {
        rule.launch()
        rule.waitForText("工具")
        compose.onNodeWithText("案件").performClick()
        rule.waitForText("全部(26)")
    }

    /**
     * Swipes once before each check, so even text that is already visible causes one swipe. Fails
     * after 15 seconds if the text never appears.
     */
    private fun scrollListTo(text: String) = compose.waitUntil(15_000) {
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeUp() }
        !gone(text)
    }

    /**
     * The insight entry only shows once the activity has loaded, so later section taps find the
     * detail fully drawn.
     */
    private fun openCase101() {
        openCases()
        rule.waitForText("杭州青禾贸易有限公司诉宁波远航物流有限公司运输合同纠纷")
        compose.onNodeWithText("杭州青禾贸易有限公司诉宁波远航物流有限公司运输合同纠纷").performClick()
        rule.waitForText("案件详情")
        rule.waitForText("生成洞察「二审举证期限即将届满」")
    }

    /**
     * Searches the merged tree; true when no node shows the text.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun caseList_filtersWithCounts_pagesOn_tapOpensCase() {
        openCases()
        rule.waitForText("进行中(18)")
        rule.waitForText("已结案(6)")
        compose.onNodeWithText("已结案(6)").performClick()
        rule.waitForText("王芳诉李建国民间借贷纠纷")
        assertTrue(gone("赵敏离婚纠纷"))
        compose.onNodeWithText("全部(26)").performClick()
        // The 26th matter sits on the second page of 20.
        scrollListTo("邓琳知识产权许可合同咨询")
        compose.onNodeWithText("邓琳知识产权许可合同咨询").performClick()
        rule.waitForText("案件详情")
        rule.waitForText("知识产权许可合同", substring = true)
    }

    @Test
    fun newCase_emptyTitleRefused_createdCaseShowsInListCountsAndActivity() {
        openCases()
        compose.onNodeWithText("+").performClick()
        rule.waitForText("新建案件")
        compose.onNodeWithText("保存").performClick()
        rule.waitForText("请输入案件名称")
        compose.onNodeWithText("案件名称").performTextInput("测试公司诉某某买卖合同纠纷")
        compose.onNodeWithText("案由").performTextInput("买卖合同纠纷")
        compose.onNodeWithText("保存").performClick()
        // Only the second save reached the server.
        rule.waitForText("全部(27)")
        rule.waitForText("进行中(19)")
        rule.waitForText("测试公司诉某某买卖合同纠纷")
        compose.onNodeWithText("测试公司诉某某买卖合同纠纷").performClick()
        rule.waitForText("民事 · 买卖合同纠纷", substring = true)
        rule.waitForText("测试公司诉某某买卖合同纠纷", substring = true)
        rule.waitForText("创建案件「测试公司诉某某买卖合同纠纷」")
        // Reads the count straight from the repository, so it checks the server and not only the
        // screen.
        assertEquals(27L, runBlocking { CaseRepository().statusCounts() }.getOrThrow().total)
    }

    @Test
    fun caseDetail_headerPartiesProceedingsEngagementSectionsAndActivity() {
        openCase101()
        rule.waitForText("杭州青禾贸易有限公司（原告）")
        rule.waitForText("宁波远航物流有限公司（被告）")
        rule.waitForText("二审 · 杭州市中级人民法院", substring = true)
        rule.waitForText("全程委托 · 固定收费 · 进行中")
        rule.waitForText("(2025)浙01民终5678号", substring = true)
        // Both matchers apply to one merged node, so this finds the section entry whose label and
        // count are on the same item.
        compose.onNode(hasText("证据") and hasText("4")).assertExists()
        compose.onNode(hasText("当事人") and hasText("4")).assertExists()
        compose.onNode(hasText("保全") and hasText("1")).assertExists()
    }

    @Test
    fun parties_groupedBySideAndByProceeding() {
        openCase101()
        compose.onNodeWithText("当事人").performScrollTo().performClick()
        rule.waitForText("第三人")
        // Each side and proceeding heading, plus one party name and the two appeal roles, must
        // appear after the section opens.
        listOf("我方", "对方", "一审", "二审", "陈青禾", "上诉人", "被上诉人").forEach { rule.waitForText(it) }
    }

    @Test
    fun activity_newestFirstGroupedByMonth() {
        openCase101()
        compose.onNodeWithText("查看全部").performScrollTo().performClick()
        rule.waitForText("采纳洞察「缺少物流签收单原件」并转为待办")
        // The unmerged tree gives one node per entry, in screen order; "」" picks out the entry
        // texts from everything else.
        val texts = compose.onAllNodesWithText("」", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
            .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() }
        assertEquals(listOf("生成洞察「二审举证期限即将届满」", "采纳洞察「缺少物流签收单原件」并转为待办"), texts.take(2))
        // Only a month heading contains " 年 ", so this shows that entries are grouped under month
        // headers.
        rule.waitForText(" 年 ", substring = true)
    }

    @Test
    fun activity_failedNextPageOffersRetry() {
        // 17 entries with 15 per page, newest first: page 1 holds 任务15 down to 任务1, and page 2
        // holds 任务0 and the creation entry.
        val matterId = matterWithTwoActivityPages()
        relay.use()
        // Matches only page-2 requests to the recent-activity endpoint; page 1 still loads.
        relay.fail = Regex("activity-log/recent.*[?&]pageNo=2&")
        // The extra opens the activity section directly, without going through the case list.
        rule.launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_PUSH_ROUTE, "matter_section/$matterId/activity"))
        // 任务15 is the newest entry, so page 1 has loaded.
        rule.waitForText("任务15", substring = true)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(15)
        rule.waitForText("重试")
        relay.fail = null
        compose.onNodeWithText("重试").performScrollTo().performClick()
        // 任务0 exists only on page 2, so seeing it proves the retry loaded that page.
        rule.waitForText("任务0", substring = true)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(17)
        rule.waitForText("— 已无更多动态 —")
    }

    @Test
    fun evidence_listsTheCaseEvidenceFromTheServer() {
        openCase101()
        compose.onNodeWithText("证据").performScrollTo().performClick()
        rule.waitForText("证据(4)")
        listOf("货物运输合同", "运费付款凭证", "物流签收单", "微信聊天记录").forEach { rule.waitForText(it) }
        rule.waitForText("杭州青禾贸易有限公司诉宁波远航物流有限公司运输合同纠纷")
        assertTrue(gone("建设工程施工合同"))
    }

    @Test
    fun sectionWithoutScreen_showsPlaceholder() {
        openCase101()
        compose.onNodeWithText("保全").performScrollTo().performClick()
        rule.waitForText("保全功能即将上线")
    }
}
