/*
 * Builds a Compose screen that takes an income type, a pre-tax monthly amount and a deductions
 * total, computes the tax for that type and shows a result card. Inputs and results live in
 * remembered state. Pressing the calculate box parses the text fields and calls
 * calculateIncomeTax, which routes to one of three private calculators. The fields of the returned
 * TaxResult are then copied into result state and the card is revealed. Each calculator builds a
 * multi-line process string with fmtN, while the card formats amounts with formatNumber; results
 * change only on a press, not when inputs are edited.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IncomeTaxCalcScreen(onBack: () -> Unit) {
    // Input state
    var incomeType by remember { mutableStateOf("工资薪金") }
    // Controls whether the dropdown list is open: the toggle lambda flips it and picking an option
    // closes it again.
    var typeExpanded by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    // Raw text from the amount fields, parsed only when calculate is pressed, so any text can sit
    // here between presses.
    var monthlyIncome by remember { mutableStateOf("") }
    var deductions by remember { mutableStateOf("") }

    // Result state
    var taxableIncome by remember { mutableStateOf(0.0) }
    // These values are copied from TaxResult on each press and stay unchanged while the inputs
    // change, so the card can show figures for earlier inputs until the next press.
    var tax by remember { mutableStateOf(0.0) }
    var afterTax by remember { mutableStateOf(0.0) }
    var rate by remember { mutableStateOf("") }
    var quickDeduction by remember { mutableStateOf(0) }
    var process by remember { mutableStateOf("") }
    // False until the first press and never reset afterwards, so the card stays visible from then
    // on.
    var showResult by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = incomeTaxCalcTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        incomeTaxCalcBackIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage)
            )
        },
        containerColor = BgPage
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Income type picker
            FormField("收入类型") {
                // Picking an option sets the type and closes the list but does not recompute, so
                // the card keeps the previous type's figures.
                DropdownField(incomeType, typeExpanded, { typeExpanded = !typeExpanded }, listOf("工资薪金", "劳务报酬", "稿酬所得"), { incomeType = it; typeExpanded = false })
            }

            // Pre-tax monthly income
            FormField("税前月收入") {
                AmountInput(monthlyIncome) { monthlyIncome = it }
            }

            // Deductions
            FormField("专项扣除合计") {
                AmountInput(deductions) { deductions = it }
            }

            // Calculate button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Primary)
                    .clickable {
                        // Commas are stripped so grouped input like "12,000" parses. Blank or
                        // unparseable text becomes 0.0 rather than failing, so an empty form
                        // yields zero tax.
                        val income = monthlyIncome.replace(",", "").toDoubleOrNull() ?: 0.0
                        val ded = deductions.replace(",", "").toDoubleOrNull() ?: 0.0
                        val r = calculateIncomeTax(incomeType, income, ded)
                        taxableIncome = r.taxableIncome
                        tax = r.tax
                        // After-tax is the raw income minus tax only; the deductions lower taxable
                        // income but are not subtracted here. For example, income 10000 with
                        // deductions 2000 gives tax 90 and after-tax 9910.
                        afterTax = income - r.tax
                        rate = r.rate
                        quickDeduction = r.quickDeduction
                        process = r.process
                        showResult = true
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("计  算", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 2.sp)
            }

            // Result card
            if (showResult) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BgCard, RoundedCornerShape(12.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("计算结果", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("应缴个税", color = TextPrimary, fontSize = 15.sp)
                        Text("¥${formatNumber(tax)}", color = Primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    }

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("税后收入", color = TextSecondary, fontSize = 14.sp)
                        Text("¥${formatNumber(afterTax)}", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("适用税率", color = TextSecondary, fontSize = 14.sp)
                        Text(rate, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("速算扣除数", color = TextSecondary, fontSize = 14.sp)
                        // The quick deduction is an Int, widened so formatNumber prints it as a
                        // whole number, e.g. 210 as "210".
                        Text("¥${formatNumber(quickDeduction.toDouble())}", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }

                    HorizontalDivider(color = Separator)

                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("计算过程：", color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        Text(process, color = TextTertiary, fontSize = 13.sp, lineHeight = 20.sp)
                    }

                    // Bottom buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Copies only the tax and after-tax lines, with the same formatting the
                        // card uses.
                        Row(
                            modifier = Modifier.clickable { clipboard.setText(AnnotatedString("应缴个税：¥${formatNumber(tax)}\n税后收入：¥${formatNumber(afterTax)}")) }.padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp), tint = Primary)
                            Text("复制结果", color = Primary, fontSize = 14.sp)
                        }
                        Spacer(Modifier.width(32.dp))
                        Row(
                            modifier = Modifier.clickable { /* share */ }.padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.Share, null, modifier = Modifier.size(16.dp), tint = Primary)
                            Text("分享", color = Primary, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }
}

// ──────── Calculation logic ────────

internal fun calculateIncomeTax(incomeType: String, monthlyIncome: Double, deductions: Double): TaxResult {
    // Any type other than the two matched strings, including the default "工资薪金", goes to the
    // salary calculator, which is the only one that uses deductions.
    return when (incomeType) {
        "劳务报酬" -> calculateLabor(monthlyIncome)
        "稿酬所得" -> calculateRoyalty(monthlyIncome)
        else -> calculateSalary(monthlyIncome, deductions)
    }
}

private fun calculateSalary(income: Double, deductions: Double): TaxResult {
    // Subtracts a fixed 5000 and the deductions, then clamps the result at zero; for example,
    // 10000 with 2000 deducted gives 3000.
    val taxIncome = income - 5000 - deductions
    val ti = maxOf(0.0, taxIncome)

    // Brackets use strict upper bounds, so exactly 3000 takes 10% with 210 off. Because 3000 × 10%
    // − 210 = 90 equals 3000 × 3%, the tax does not jump at that boundary.
    val (r, qd) = when {
        ti < 3000 -> Pair(3, 0)
        ti < 12000 -> Pair(10, 210)
        ti < 25000 -> Pair(20, 1410)
        ti < 35000 -> Pair(25, 2660)
        ti < 55000 -> Pair(30, 4410)
        ti < 80000 -> Pair(35, 7160)
        else -> Pair(45, 15160)
    }

    // The percent is divided as a Double to keep fractions, and the outer maxOf keeps the tax at
    // or above zero.
    val t = maxOf(0.0, ti * r / 100.0 - qd)

    // appendLine followed by append keeps the text to two lines with no trailing newline.
    val proc = buildString {
        appendLine("应纳税所得额 = ${fmtN(income)} - 5,000 - ${fmtN(deductions)} = ${fmtN(ti)}")
        append("应缴个税 = ${fmtN(ti)} × $r% - $qd = ${fmtN(t)}")
    }

    return TaxResult(ti, t, "$r%", qd, proc)
}

private fun calculateLabor(income: Double): TaxResult {
    // Income up to 4000 loses a flat 800; above that, 20% is deducted. At 4000 both rules give
    // 800, so the deduction has no jump. For example, 30000 gives a deduction of 6000 and a
    // taxable amount of 24000.
    val deduction = if (income <= 4000) 800.0 else income * 0.2
    val excess = income - deduction
    val ti = maxOf(0.0, excess)

    // A taxable amount of 24000 falls in the 30% band: 7200 − 2000 = 5200. At exactly 20000 both
    // bands give 4000.
    val (r, qd) = when {
        ti < 20000 -> Pair(20, 0)
        ti < 50000 -> Pair(30, 2000)
        else -> Pair(40, 7000)
    }

    val t = maxOf(0.0, ti * r / 100.0 - qd)

    val proc = buildString {
        appendLine("减除费用：${fmtN(deduction)}")
        appendLine("应纳税所得额 = ${fmtN(income)} - ${fmtN(deduction)} = ${fmtN(ti)}")
        appendLine("适用税率 $r%，速算扣除数 $qd")
        append("应缴税额 = ¥${fmtN(t)}")
    }

    return TaxResult(ti, t, "$r%", qd, proc)
}

private fun calculateRoyalty(income: Double): TaxResult {
    val deduction = if (income <= 4000) 800.0 else income * 0.2
    // The taxable amount is 70% of income after the same deduction rule as labor. For example,
    // 10000 gives (10000 − 2000) × 0.7 = 5600 and tax 1120. Income below 800 gives a negative
    // base, which is clamped to 0.
    val base = (income - deduction) * 0.7
    val ti = maxOf(0.0, base)
    val t = ti * 0.2

    val proc = buildString {
        appendLine("减除费用：${fmtN(deduction)}")
        appendLine("应纳税所得额 = (${fmtN(income)} - ${fmtN(deduction)}) × 70% = ${fmtN(ti)}")
        appendLine("税率 20%")
        append("应缴税额 = ${fmtN(ti)} × 20% = ¥${fmtN(t)}")
    }

    // The rate is flat, so the quick deduction is 0 and the rate label carries the 70% note.
    return TaxResult(ti, t, "20%（减按70%）", 0, proc)
}

private fun fmtN(v: Double): String {
    // Whole values print with grouping and no decimals (1234.0 → "1,234"), others with two
    // decimals (1234.5 → "1,234.50"). Grouping and decimal marks follow the default locale. A
    // value beyond Long range saturates in toLong, fails the equality test and prints with two
    // decimals.
    return if (v == v.toLong().toDouble()) {
        String.format("%,.0f", v)
    } else {
        String.format("%,.2f", v)
    }
}

/**
 * Uses the same formatting rule as fmtN, here for the on-screen and copied amounts.
 */
private fun formatNumber(value: Double): String {
    return if (value == value.toLong().toDouble()) {
        String.format("%,.0f", value)
    } else {
        String.format("%,.2f", value)
    }
}
