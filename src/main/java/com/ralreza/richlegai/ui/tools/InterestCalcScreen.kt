/*
 * Works out simple daily interest between two dates and shows it together with the total and a
 * worked formula. The button parses the text fields and calls calculateInterest only when both
 * numbers are valid. It then sets an error message and a result, and at most one of them is
 * non-null after a press. Both outputs are cleared or replaced on every press and are never
 * updated as the user types.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Simple interest by the day on a 365-day year: principal × rate% × days ÷ 365. The start day is not
 * counted. Null when the end is before the start.
 */
internal fun calculateInterest(principal: Double, ratePercent: Double, start: LocalDate, end: LocalDate): InterestResult? {
    // Equal dates are allowed and give 0 days and 0 interest.
    if (end.isBefore(start)) return null
    val days = ChronoUnit.DAYS.between(start, end)
    // Days are multiplied in before the division by 365, and the result is rounded to cents. For
    // 10,000 at 3.65% over 100 days: 10,000 × 3.65 / 100 = 365, × 100 = 36,500, / 365 = 100, which
    // gives 100.0.
    val interest = Math.round(principal * ratePercent / 100 * days / 365 * 100) / 100.0
    // The rate appears in the formula as Kotlin's Double text, so an input of 4 shows as 4.0.
    return InterestResult(formatNum(interest), days, formatNum(principal + interest),
        "利息 = ${formatNum(principal)} × $ratePercent% × $days ÷ 365 = ${formatNum(interest)}")
}

@Composable
fun InterestCalcScreen(onBack: () -> Unit) {
    var principal by remember { mutableStateOf("") }
    var rate by remember { mutableStateOf("") }
    var start by remember { mutableStateOf(LocalDate.now()) }
    var end by remember { mutableStateOf(LocalDate.now()) }
    var result by remember { mutableStateOf<InterestResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    CalcScaffold(interestCalcTitle, interestCalcBackIcon, onBack) {
        FormField("本金") { AmountInput(principal, { principal = it }) }
        FormField("年利率") { NumberInput(rate, { rate = it }, "请输入年利率", "%") }
        FormField("起始日期") { DateField(start, interestCalcConfirmButtonText, interestCalcCancelButtonText) { start = it } }
        FormField("结束日期") { DateField(end, interestCalcConfirmButtonText, interestCalcCancelButtonText) { end = it } }
        CalcButton {
            // Thousands separators are stripped from the principal only; a comma in the rate makes
            // it fail to parse.
            val p = principal.replace(",", "").toDoubleOrNull(); val r = rate.toDoubleOrNull()
            // A principal of zero is rejected, while a rate of zero is allowed and gives zero
            // interest.
            result = if (p != null && r != null && p > 0 && r >= 0) calculateInterest(p, r, start, end) else null
            // This must run after result is assigned: once the numbers have passed, a null result
            // can only mean the end date is before the start.
            error = when { p == null || r == null || p <= 0 || r < 0 -> "请输入有效的本金和年利率"; result == null -> "结束日期不能早于起始日期"; else -> null }
        }
        error?.let { Text(it, fontSize = 14.sp, color = StatusOverdueText) }
        result?.let { r ->
            ResultCard {
                ResultRow("利息", "¥${r.interest}", highlight = true)
                ResultRow("计息天数", "${r.days}天")
                ResultRow("本息合计", "¥${r.totalAmount}")
                HorizontalDivider(color = Separator)
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { Text("计算公式：", fontSize = 13.sp, color = TextSecondary, fontWeight = FontWeight.Medium); Text(r.formula, fontSize = 13.sp, color = TextTertiary, lineHeight = 20.sp) }
            }
        }
    }
}
