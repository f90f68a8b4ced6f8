/*
 * Calls the calculators' functions directly, without any UI, to pin their results at band edges
 * and on refused input. Each case spells out its expected numbers, so a changed table or rounding
 * fails on the case that names it.
 */
package com.ralreza.richlegai.tools

import com.ralreza.richlegai.ui.tools.calculateDateForward
import com.ralreza.richlegai.ui.tools.calculateDaysBetween
import com.ralreza.richlegai.ui.tools.calculateIncomeTax
import com.ralreza.richlegai.ui.tools.calculateInterest
import com.ralreza.richlegai.ui.tools.calculateLitigationFee
import com.ralreza.richlegai.ui.tools.lprOn
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The calculators' rules on their band edges and refusals. */
class ToolsRulesTest {
    private fun d(s: String) = LocalDate.parse(s)

    @Test
    fun litigationFee_eachBandEdge() {
        // Fees add up band by band. Up to 10,000 the fee is a flat 50; 20,000 adds 2.5% of 10,000
        // for 300; 200,000 adds 2% of 100,000 to 2,300 for 4,300.
        mapOf(5_000.0 to 50.0, 10_000.0 to 50.0, 20_000.0 to 300.0, 100_000.0 to 2_300.0, 200_000.0 to 4_300.0, 500_000.0 to 8_800.0,
            1_000_000.0 to 13_800.0, 2_000_000.0 to 22_800.0, 5_000_000.0 to 46_800.0, 10_000_000.0 to 81_800.0,
            20_000_000.0 to 141_800.0, 30_000_000.0 to 191_800.0)
            .forEach { (amount, fee) -> assertEquals("amount $amount", fee, calculateLitigationFee(amount), 0.001) }
    }

    @Test
    fun interest_countsDaysAfterStart_andRefusesEndBeforeStart() {
        // 100,000 × 0.0365 × 31 / 365 = 310. Amounts come back as strings with grouping commas.
        val r = calculateInterest(100_000.0, 3.65, d("2024-01-01"), d("2024-02-01"))!!
        assertEquals(31L, r.days); assertEquals("310", r.interest); assertEquals("100,310", r.totalAmount)
        // Equal start and end dates give zero days and are not refused.
        assertEquals(0L, calculateInterest(100_000.0, 3.65, d("2024-01-01"), d("2024-01-01"))!!.days)
        assertNull(calculateInterest(100_000.0, 3.65, d("2024-01-02"), d("2024-01-01")))
    }

    @Test
    fun lpr_rateInForceOnPublicationDay_andNoneBeforeReform() {
        // There is no rate before the first entry, so the day before it gives null.
        assertNull(lprOn(d("2019-08-19")))
        assertEquals(4.25, lprOn(d("2019-08-20"))!!.oneYearRate, 0.0)
        // A date between entries returns the last earlier entry, identified by its date.
        assertEquals("2024-07-22", lprOn(d("2024-10-20"))!!.date)
        assertEquals(3.60, lprOn(d("2024-10-21"))!!.fiveYearRate, 0.0)
    }

    @Test
    fun workingDays_skipWeekends_inBothModes() {
        // 2024-03-01 is a Friday.
        val fwd = calculateDateForward(d("2024-03-01"), 1, byWorkDays = true)
        // One working day from a Friday skips the weekend to the Monday, three natural days later.
        assertEquals(listOf("2024-03-04", "星期一", 3, 1), listOf(fwd.endDate, fwd.weekday, fwd.naturalDays, fwd.workDays))
        val nat = calculateDateForward(d("2024-03-01"), 2, byWorkDays = false)
        // Two natural days land on the Sunday, with no working day counted.
        assertEquals(listOf("2024-03-03", "星期日", 2, 0), listOf(nat.endDate, nat.weekday, nat.naturalDays, nat.workDays))
        // Zero days returns the start itself, even when it falls on a Saturday.
        assertEquals("2024-03-02", calculateDateForward(d("2024-03-02"), 0, byWorkDays = true).endDate)
        // Reversed dates are measured from the earlier one: Saturday to Monday counts the Sunday
        // and the Monday, the end day but not the start.
        val span = calculateDaysBetween(d("2024-03-04"), d("2024-03-02"))
        assertEquals(listOf(2, 1, 1), listOf(span.naturalDays, span.workDays, span.weekendDays))
        // The two weeks after a Friday hold 10 working days and 4 weekend days.
        val weeks = calculateDaysBetween(d("2024-03-01"), d("2024-03-15"))
        assertEquals(listOf(14, 10, 4), listOf(weeks.naturalDays, weeks.workDays, weeks.weekendDays))
    }

    @Test
    fun incomeTax_bracketEdges_forThreeIncomeTypes() {
        fun check(type: String, income: Double, ded: Double, taxable: Double, tax: Double, rate: String, qd: Int) {
            val r = calculateIncomeTax(type, income, ded)
            // The taxable amount, rate and quick deduction are compared as one list; only the tax
            // gets a delta.
            assertEquals("$type $income", listOf(taxable, rate, qd), listOf(r.taxableIncome, r.rate, r.quickDeduction)); assertEquals(tax, r.tax, 0.001)
        }
        // Wages up to 5,000 a month are untaxed.
        check("工资薪金", 4_000.0, 0.0, 0.0, 0.0, "3%", 0)
        check("工资薪金", 7_999.0, 0.0, 2_999.0, 89.97, "3%", 0)
        // Exactly 3,000 taxable already falls in the 10% band: 300 − 210 = 90.
        check("工资薪金", 9_000.0, 1_000.0, 3_000.0, 90.0, "10%", 210)
        // 80,000 × 45% − 15,160 = 20,840.
        check("工资薪金", 85_000.0, 0.0, 80_000.0, 20_840.0, "45%", 15160)
        check("劳务报酬", 500.0, 0.0, 0.0, 0.0, "20%", 0)
        // Up to 4,000, labour income loses a flat 800, and below 800 the result is floored at 0.
        // The 999 deduction leaves 3,200 unchanged here.
        check("劳务报酬", 4_000.0, 999.0, 3_200.0, 640.0, "20%", 0)
        // Above 4,000 the taxable part is 80%: 25,000 gives 20,000, and 20,000 × 30% − 2,000 =
        // 4,000.
        check("劳务报酬", 25_000.0, 0.0, 20_000.0, 4_000.0, "30%", 2000)
        // 62,500 × 80% = 50,000, and 50,000 × 40% − 7,000 = 13,000.
        check("劳务报酬", 62_500.0, 0.0, 50_000.0, 13_000.0, "40%", 7000)
        // Royalties take the labour deduction and then 70% of what is left: (4,000 − 800) × 70% =
        // 2,240, taxed at 20% = 448.
        check("稿酬所得", 4_000.0, 0.0, 2_240.0, 448.0, "20%（减按70%）", 0)
        check("稿酬所得", 10_000.0, 0.0, 5_600.0, 1_120.0, "20%（减按70%）", 0)
    }
}
