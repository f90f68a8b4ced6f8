/*
 * Drives each calculator through the app's UI under Robolectric. Each test launches the app,
 * switches to the 工具 tab, opens a card, types into text fields chosen by position, presses 计  算
 * and then looks for expected strings anywhere in the unmerged semantics tree. Fields are picked
 * by index among the nodes with a set-text action, so reordering the fields on a screen changes
 * which one a test fills. Dates go through the date picker dialog's text input mode. Copy buttons
 * are checked by reading the system clipboard.
 */
package com.ralreza.richlegai.tools

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each calculator from MainActivity: 工具 tab, tap its card. They compute on the phone. */
@RunWith(RobolectricTestRunner::class)
class ToolsJobsTest {
    @get:Rule
    val rule = AppRule()
    private val compose get() = rule.compose

    private fun open(card: String, title: String) {
        rule.launch()
        rule.waitForText("工具")
        // Taking [0] from onAllNodesWithText avoids the failure onNodeWithText raises when the
        // label matches more than one node.
        compose.onAllNodesWithText("工具")[0].performClick()
        rule.waitForText(card)
        compose.onNodeWithText(card).performClick()
        rule.waitForText(title)
    }

    private fun input(index: Int, text: String) = compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    private fun calc() = compose.onNodeWithText("计  算").performClick()
    /**
     * With substring matching on the unmerged tree, a value inside a longer line or a merged row
     * still counts; the result is true when at least one node contains the text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * When there is no clip, toString turns the null into the text null instead of throwing, so
     * assertEquals reports a plain mismatch.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    /** Opens the [index]th date field's picker, replaces the date in its text mode with [mmddyyyy] and confirms. */
    private fun pickDate(index: Int, mmddyyyy: String) {
        // A date field is recognised by text of four, two and two digits joined by dashes, so only
        // fields already showing a date count, and index counts among those fields alone.
        val dateField = SemanticsMatcher("date field") { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it.text) } }
        compose.onAllNodes(dateField and hasClickAction())[index].performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // Only the text field inside the dialog is targeted, not the screen's inputs behind it.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(mmddyyyy)
        compose.onNodeWithText("确定").performClick()
        // Waits so the screen shows the new date before the next step reads fields or picks
        // another date.
        compose.waitForIdle()
    }

    @Test
    fun litigationFee_byBand_andBadInputGivesNoResult() {
        open("诉讼费", "诉讼费计算")
        // The grouping comma is accepted: 100,000 lands on the same band edge as in
        // ToolsRulesTest, a fee of 2,300.
        input(0, "100,000"); calc()
        assertTrue(shows("¥2,300") && shows("第十三条"))
        input(0, "abc"); calc()
        // Input that is not a number shows no 案件受理费 line at all.
        assertTrue(!shows("案件受理费"))
        // Empty input is refused in the same way.
        input(0, ""); calc()
        assertTrue(!shows("案件受理费"))
    }

    @Test
    fun attorneyFee_tieredFeeRiskAndBasis_copied() {
        open("律师费", "律师费计算")
        // The region list is opened by tapping its current value, 广东省, and then 北京市 is chosen.
        compose.onNodeWithText("广东省").performClick(); compose.onNodeWithText("北京市").performClick()
        input(0, "600000"); calc()
        // 100,000×10% + 400,000×6% + 100,000×5% = 39,000; risk 30% × 600,000.
        assertTrue(shows("¥39,000") && shows("¥180,000") && shows("1000万以上部分：2%"))
        compose.onNodeWithText("复制结果").performClick()
        // The copied text has one line per figure, with the fee first.
        assertEquals("律师费：¥39,000\n风险代理（最高）：¥180,000", clip())
        // Another region picked: Beijing's fees no longer stand under its heading.
        compose.onNodeWithText("北京市").performClick(); compose.onNodeWithText("广东省").performClick()
        assertTrue(!shows("¥39,000"))
    }

    @Test
    fun interest_daysInterestTotal_andEndBeforeStartRefused() {
        open("利息", "利息计算")
        // Principal of 100,000 at 3.65% a year.
        input(0, "100000"); input(1, "3.65")
        pickDate(0, "01012024"); pickDate(1, "01012025")
        calc()
        // A leap year gives 366 days, and 100,000 × 3.65% × 366 / 365 = 3,660, so the total is
        // 103,660.
        assertTrue(shows("366天") && shows("¥3,660") && shows("¥103,660"))
        pickDate(1, "12312023"); calc()
        // An end date before the start shows the refusal message and no longer shows the earlier
        // day count.
        assertTrue(shows("结束日期不能早于起始日期") && !shows("366天"))
    }

    @Test
    fun lpr_tableShows_andPickedDateGivesRateInForce() {
        open("LPR", "LPR利率")
        // The table shows its earliest entry and a later one.
        assertTrue(shows("2019-08-20") && shows("2025-05-20"))
        pickDate(0, "10202024")
        // A date between publications gives the latest rate published on or before it, together
        // with that entry's starting day.
        assertTrue(shows("1年期 3.35%") && shows("自2024-07-22起执行"))
    }

    @Test
    fun incomeTax_threeIncomeTypes_andCopy() {
        open("个税", "个税计算")
        input(0, "10000"); input(1, "1000"); calc()
        // Wages of 10,000 with a 1,000 deduction: 10,000 − 5,000 − 1,000 = 4,000 taxable, and
        // 4,000 × 10% − 210 = 190, so the net is 9,810 and the quick deduction is ¥210.
        assertTrue(shows("¥190") && shows("¥9,810") && shows("¥210"))
        compose.onNodeWithText("复制结果").performClick()
        assertEquals("应缴个税：¥190\n税后收入：¥9,810", clip())
        // The income type list is opened from its current label, and 劳务报酬 is chosen.
        compose.onNodeWithText("工资薪金").performClick(); compose.onNodeWithText("劳务报酬").performClick()
        input(0, "30000"); calc()
        // Labour income of 30,000: 30,000 × 80% = 24,000 taxable, and 24,000 × 30% − 2,000 =
        // 5,200.
        assertTrue(shows("¥5,200") && shows("30%") && shows("¥2,000"))
        compose.onAllNodesWithText("劳务报酬")[0].performClick(); compose.onNodeWithText("稿酬所得").performClick()
        input(0, "10000"); calc()
        // Royalties of 10,000: 10,000 × 80% × 70% = 5,600 taxable, and 5,600 × 20% = 1,120, so the
        // net is 8,880.
        assertTrue(shows("¥1,120") && shows("¥8,880") && shows("20%（减按70%）"))
    }

    @Test
    fun dateCalc_forwardNaturalAndWorkingDays_andSpan() {
        open("日期", "日期计算")
        pickDate(0, "03012024") // a Friday
        // Five natural days after a Friday is a Wednesday.
        input(0, "5"); calc()
        assertTrue(shows("2024-03-06") && shows("星期三"))
        compose.onAllNodesWithText("自然日")[0].performClick(); compose.onAllNodesWithText("工作日")[0].performClick()
        calc()
        // Counted in working days, five days skip the weekend and land on the next Friday, seven
        // natural days later.
        assertTrue(shows("2024-03-08") && shows("星期五") && shows("7天"))
        compose.onNodeWithText("间隔天数").performClick()
        pickDate(1, "03312024"); calc()
        // From the Friday to the end of the month: 30 natural days, 20 working days and 10 weekend
        // days.
        assertTrue(shows("30天") && shows("20天") && shows("10天"))
    }
}
