/*
 * Two date tools on one screen: moving a start date forward by a number of calendar or working
 * days, and counting the days between two dates with a working/weekend split. The composable keeps
 * all form state in remembered variables, and the tab index picks which form is shown. Pressing
 * the button runs one of the two pure functions and stores its result in state that the result
 * card reads. Results are computed only on that press, so a card keeps showing the last result
 * after its inputs are edited.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Indexed by dayOfWeek.value - 1, so the list must start on Monday, because ISO numbering runs
 * Monday = 1 to Sunday = 7.
 */
private val weekdayNames = listOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")

/** Monday to Friday; there is no holiday data. */
private fun isWorkDay(d: LocalDate) = d.dayOfWeek.value <= 5

/**
 * Counts from the day after the start (the start day itself is not counted). By working days the
 * result is the Nth Monday-to-Friday after the start; otherwise the start plus N calendar days.
 */
internal fun calculateDateForward(start: LocalDate, days: Int, byWorkDays: Boolean): DateForwardResult {
    // Both counters advance together whatever the mode, so the result always reports both totals.
    var d = start; var natural = 0; var work = 0
    // Starting on a Friday with days = 1 by working days steps to Sat (1, 0), Sun (2, 0) and Mon
    // (3, 1), giving Monday with 3 natural days. With days = 0 the loop never runs and the start
    // is returned with zeros.
    while (if (byWorkDays) work < days else natural < days) { d = d.plusDays(1); natural++; if (isWorkDay(d)) work++ }
    return DateForwardResult(d.toString(), weekdayNames[d.dayOfWeek.value - 1], natural, work)
}

/** Days after the earlier date up to and including the later one, split into working and weekend days. */
internal fun calculateDaysBetween(a: LocalDate, b: LocalDate): DaysBetweenResult {
    // Swapping the dates makes their order irrelevant and keeps every count non-negative.
    val (from, to) = if (b.isBefore(a)) b to a else a to b
    var d = from; var work = 0
    // Only the days after from are tested, so equal dates give 0. Friday to Monday checks Sat, Sun
    // and Mon: 1 working day, 3 natural days, 2 weekend days.
    while (d.isBefore(to)) { d = d.plusDays(1); if (isWorkDay(d)) work++ }
    // This equals the number of loop steps above, so subtracting the working days leaves exactly
    // the weekend days.
    val natural = ChronoUnit.DAYS.between(from, to).toInt()
    return DaysBetweenResult(natural, work, natural - work)
}

@Composable
fun DateCalcScreen(onBack: () -> Unit) {
    // 0 is the forward calculation and 1 is the interval; the value is also the selected tab
    // index.
    var mode by remember { mutableStateOf(0) }
    // Shared by both tabs, so switching modes keeps the chosen start date.
    var start by remember { mutableStateOf(LocalDate.now()) }
    var end by remember { mutableStateOf(LocalDate.now()) }
    var days by remember { mutableStateOf("") }
    // Holds the visible label itself, and the button compares it with "工作日" to choose working-day
    // counting.
    var countType by remember { mutableStateOf("自然日") }
    var countExpanded by remember { mutableStateOf(false) }
    // Each mode keeps its own result, so going back to a tab shows its earlier card again.
    var forward by remember { mutableStateOf<DateForwardResult?>(null) }
    var between by remember { mutableStateOf<DaysBetweenResult?>(null) }
    CalcScaffold(dateCalcTitle, dateCalcBackIcon, onBack) {
        TabRow(selectedTabIndex = mode, containerColor = BgPage, contentColor = Primary) {
            listOf("日期推算", "间隔天数").forEachIndexed { i, t -> Tab(selected = mode == i, onClick = { mode = i }, text = { Text(t) }) }
        }
        FormField(if (mode == 0) "起始日期" else "开始日期") { DateField(start, dateCalcConfirmButtonText, dateCalcCancelButtonText) { start = it } }
        if (mode == 0) {
            FormField("天数") { NumberInput(days, { days = it }, "请输入天数", "天") }
            FormField("计算方式") { DropdownField(countType, countExpanded, { countExpanded = !countExpanded }, listOf("自然日", "工作日"), { countType = it; countExpanded = false }) }
            // Text that does not parse, or a negative number, sets the result to null and hides
            // the card; zero is accepted.
            CalcButton { forward = days.toIntOrNull()?.takeIf { it >= 0 }?.let { calculateDateForward(start, it, countType == "工作日") } }
            forward?.let { r ->
                ResultCard {
                    ResultRow("结果日期", r.endDate, highlight = true)
                    ResultRow("星期", r.weekday)
                    ResultRow("自然日", "${r.naturalDays}天")
                    ResultRow("工作日", "${r.workDays}天")
                }
            }
        } else {
            FormField("结束日期") { DateField(end, dateCalcConfirmButtonText, dateCalcCancelButtonText) { end = it } }
            // No validation is needed here, because calculateDaysBetween accepts the two dates in
            // either order.
            CalcButton { between = calculateDaysBetween(start, end) }
            between?.let { r ->
                ResultCard {
                    ResultRow("相隔天数", "${r.naturalDays}天", highlight = true)
                    ResultRow("工作日", "${r.workDays}天")
                    ResultRow("周末", "${r.weekendDays}天")
                }
            }
        }
    }
}
