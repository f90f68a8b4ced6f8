/*
 * Shows the loan prime rate in force on a chosen date, above the full table of rate changes. The
 * screen keeps only the query date as state and looks it up again on every recomposition, so there
 * is no calculate button. The lookup and the table both read the same newest-first list, and
 * LprRow lays out the header and the data rows with the same three equal columns.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import java.time.LocalDate

/**
 * Loan prime rates published by the National Interbank Funding Center under PBOC authorisation
 * since the August 2019 reform, one row per change (months without a change are left out), newest
 * first.
 */
internal val lprRecords = listOf(
    LprRecord("2025-05-20", "2025-05", 3.00, 3.50),
    LprRecord("2024-10-21", "2024-10", 3.10, 3.60),
    LprRecord("2024-07-22", "2024-07", 3.35, 3.85),
    LprRecord("2024-02-20", "2024-02", 3.45, 3.95),
    LprRecord("2023-08-21", "2023-08", 3.45, 4.20),
    LprRecord("2023-06-20", "2023-06", 3.55, 4.20),
    LprRecord("2022-08-22", "2022-08", 3.65, 4.30),
    LprRecord("2022-05-20", "2022-05", 3.70, 4.45),
    LprRecord("2022-01-20", "2022-01", 3.70, 4.60),
    LprRecord("2021-12-20", "2021-12", 3.80, 4.65),
    LprRecord("2020-04-20", "2020-04", 3.85, 4.65),
    LprRecord("2020-02-20", "2020-02", 4.05, 4.75),
    LprRecord("2019-11-20", "2019-11", 4.15, 4.80),
    LprRecord("2019-09-20", "2019-09", 4.20, 4.85),
    LprRecord("2019-08-20", "2019-08", 4.25, 4.85),
)

/** The rate in force on a date: the latest row published on or before it; null before 2019-08-20. */
internal fun lprOn(date: LocalDate): LprRecord? = lprRecords.firstOrNull { !LocalDate.parse(it.date).isAfter(date) }

@Composable
fun LPRRateScreen(onBack: () -> Unit) {
    var date by remember { mutableStateOf(LocalDate.now()) }
    // lprOn depends on the list being newest first: the first row not after the date is the latest
    // one in force. For 2024-08-01 it skips 2025-05-20 and 2024-10-21 and returns 2024-07-22 (3.35
    // / 3.85). A row's own publication date already counts as in force.
    val inForce = lprOn(date)
    CalcScaffold(lprRateTitle, lprRateBackIcon, onBack) {
        FormField("查询日期") { DateField(date, lprRateConfirmButtonText, lprRateCancelButtonText) { date = it } }
        Column(modifier = Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("${date}适用的LPR", fontSize = 14.sp, color = TextSecondary, fontWeight = FontWeight.SemiBold)
            // Null means the date is before the earliest row, which is the date quoted in this
            // message.
            if (inForce == null) Text("该日期早于LPR首次报价（2019-08-20）", fontSize = 14.sp, color = TextPrimary)
            else {
                Text("1年期 ${inForce.oneYear}　5年期以上 ${inForce.fiveYear}", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Primary)
                Text("自${inForce.date}起执行", fontSize = 13.sp, color = TextSecondary)
            }
        }
        // The whole table is always shown, whatever date is chosen.
        Column(modifier = Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            LprRow("调整日期", "1年期", "5年期以上", header = true)
            // A divider goes before every data row, so the first one separates the header from the
            // newest change.
            lprRecords.forEach { HorizontalDivider(color = Separator); LprRow(it.date, it.oneYear, it.fiveYear) }
        }
    }
}

@Composable
private fun LprRow(date: String, oneYear: String, fiveYear: String, header: Boolean = false) {
    // The header differs from the data rows only in colour and weight, so its columns line up with
    // the data.
    val color = if (header) TextSecondary else TextPrimary; val weight = if (header) FontWeight.SemiBold else FontWeight.Normal
    // Each of the three texts gets weight 1f, which splits the row into equal thirds whatever the
    // text lengths.
    Row(Modifier.fillMaxWidth()) { listOf(date, oneYear, fiveYear).forEach { Text(it, Modifier.weight(1f), fontSize = 14.sp, color = color, fontWeight = weight) } }
}
