/*
 * Computes the acceptance fee for a property case from the amount in dispute and shows it above
 * the fee scale. The button strips commas, rejects non-positive or unparsable input, and passes
 * the amount to calculateLitigationFee. That function walks the tier list in ascending order and
 * adds each band's slice at its rate. The basis text is a separate copy of the same bands and is
 * only displayed.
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
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 诉讼费用交纳办法 article 13, property cases: 50 yuan up to 10,000, then each rate applies only to
 * the slice of the amount inside its band. 100,000 gives 50 + 90,000 × 2.5% = 2,300.
 */
private val litigationTiers = listOf(100_000.0 to 0.025, 200_000.0 to 0.02, 500_000.0 to 0.015, 1_000_000.0 to 0.01, 2_000_000.0 to 0.009,
    5_000_000.0 to 0.008, 10_000_000.0 to 0.007, 20_000_000.0 to 0.006, Double.MAX_VALUE to 0.005)

/**
 * Written out independently of litigationTiers, so a change to one must be made to the other as
 * well.
 */
internal const val LITIGATION_FEE_BASIS = "不超过1万元的，每件交纳50元\n1万-10万部分：2.5%\n10万-20万部分：2%\n20万-50万部分：1.5%\n50万-100万部分：1%\n" +
    "100万-200万部分：0.9%\n200万-500万部分：0.8%\n500万-1000万部分：0.7%\n1000万-2000万部分：0.6%\n2000万以上部分：0.5%"

/**
 * For 300,000: 50 + 90,000 × 2.5% (2,250) + 100,000 × 2% (2,000) + 100,000 × 1.5% (1,500) = 5,800.
 */
internal fun calculateLitigationFee(amount: Double): Double {
    // Starting at 10,000 covers the flat 50 band, so any amount up to 10,000, including zero or
    // negative, returns 50.
    var fee = 50.0; var prevLimit = 10_000.0
    for ((limit, rate) in litigationTiers) {
        // The tiers are ascending, so once the amount stops short of a band, every later band is
        // empty too.
        if (amount <= prevLimit) break
        // minOf caps the slice at the band's top. The last limit is Double.MAX_VALUE, so
        // everything above 20 million falls into the 0.5% band.
        fee += (minOf(amount, limit) - prevLimit) * rate
        prevLimit = limit
    }
    // Rounded to cents before formatting.
    return Math.round(fee * 100) / 100.0
}

@Composable
fun LitigationFeeCalcScreen(onBack: () -> Unit) {
    var amount by remember { mutableStateOf("") }
    // Null until an amount parses to more than zero; bad input clears the card.
    var fee by remember { mutableStateOf<Double?>(null) }
    CalcScaffold(litigationFeeCalcTitle, litigationFeeCalcBackIcon, onBack) {
        FormField("标的金额") { AmountInput(amount, { amount = it }) }
        // Like the interest screen, thousands separators are removed before parsing.
        CalcButton { fee = amount.replace(",", "").toDoubleOrNull()?.takeIf { it > 0 }?.let { calculateLitigationFee(it) } }
        fee?.let { f ->
            ResultCard {
                ResultRow("案件受理费", "¥${formatNum(f)}", highlight = true)
                HorizontalDivider(color = Separator)
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { Text("收费标准（《诉讼费用交纳办法》第十三条，财产案件）：", fontSize = 13.sp, color = TextSecondary, fontWeight = FontWeight.Medium); Text(LITIGATION_FEE_BASIS, fontSize = 13.sp, color = TextTertiary, lineHeight = 20.sp) }
            }
        }
    }
}
