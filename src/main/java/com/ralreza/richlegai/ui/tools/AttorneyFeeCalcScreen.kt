/*
 * Computes estimated attorney fees from a claim amount using a progressive rate table for each
 * region, and shows them in a Compose form. The screen keeps in remembered state the region, the
 * case type, the raw amount text, the open flags of the two dropdowns and the last result. Tapping
 * the calculate button parses the amount and passes it with the region to calculateAttorneyFee.
 * That function looks up the region's table through getRegionStandard, sums the fee tier by tier
 * and applies a floor, then computes a risk-agency ceiling as a flat share of the amount. The
 * result card shows that stored result and can copy the two figures to the clipboard.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * Each tier pair holds the cumulative upper bound of the amount and the rate charged on the slice
 * below it, in ascending order. Double.MAX_VALUE closes every table so that any amount is covered.
 * The second argument is the risk rate, and the string is the text shown as the basis. A name with
 * no branch gets the 广东省 table through one recursive call, which ends because that name has its
 * own branch.
 */
private fun getRegionStandard(region: String): RegionStandard = when (region) {
    "广东省" -> RegionStandard(listOf(100_000.0 to 0.08, 500_000.0 to 0.05, 1_000_000.0 to 0.04, Double.MAX_VALUE to 0.03), 0.18,
        "10万以下部分：8%\n10万-50万部分：5%\n50万-100万部分：4%\n100万以上部分：3%")
    "北京市" -> RegionStandard(listOf(100_000.0 to 0.10, 500_000.0 to 0.06, 1_000_000.0 to 0.05, 10_000_000.0 to 0.03, Double.MAX_VALUE to 0.02), 0.30,
        "10万以下部分：10%\n10万-50万部分：6%\n50万-100万部分：5%\n100万-1000万部分：3%\n1000万以上部分：2%")
    "上海市" -> RegionStandard(listOf(100_000.0 to 0.10, 500_000.0 to 0.05, 1_000_000.0 to 0.04, 5_000_000.0 to 0.03, Double.MAX_VALUE to 0.02), 0.18,
        "10万以下部分：10%\n10万-50万部分：5%\n50万-100万部分：4%\n100万-500万部分：3%\n500万以上部分：2%")
    "浙江省" -> RegionStandard(listOf(50_000.0 to 0.06, 100_000.0 to 0.05, 500_000.0 to 0.04, 1_000_000.0 to 0.03, Double.MAX_VALUE to 0.02), 0.15,
        "5万以下部分：6%\n5万-10万部分：5%\n10万-50万部分：4%\n50万-100万部分：3%\n100万以上部分：2%")
    "江苏省" -> RegionStandard(listOf(100_000.0 to 0.07, 500_000.0 to 0.05, 1_000_000.0 to 0.04, 10_000_000.0 to 0.02, Double.MAX_VALUE to 0.01), 0.18,
        "10万以下部分：7%\n10万-50万部分：5%\n50万-100万部分：4%\n100万-1000万部分：2%\n1000万以上部分：1%")
    "四川省" -> RegionStandard(listOf(10_000.0 to 0.08, 100_000.0 to 0.06, 500_000.0 to 0.05, 1_000_000.0 to 0.04, Double.MAX_VALUE to 0.03), 0.18,
        "1万以下部分：8%\n1万-10万部分：6%\n10万-50万部分：5%\n50万-100万部分：4%\n100万以上部分：3%")
    else -> getRegionStandard("广东省")
}

/**
 * Sums the fee progressively: each tier takes at most its own width (its limit minus the previous
 * limit) from what is left of the amount. With the 广东省 table and 600,000, the tiers give
 * 100,000×8% = 8,000, then 400,000×5% = 20,000, then 100,000×4% = 4,000, for a total of 32,000.
 */
private fun calculateAttorneyFee(amount: Double, region: String): AttorneyFeeResult {
    val std = getRegionStandard(region)
    // remaining shrinks as each slice is charged, and prevLimit holds the previous tier's upper
    // bound so that limit minus prevLimit is the current tier's width.
    var remaining = amount; var prevLimit = 0.0; var totalFee = 0.0
    for ((limit, rate) in std.tiers) {
        val portion = minOf(remaining, limit - prevLimit)
        if (portion > 0) { totalFee += portion * rate; remaining -= portion }
        // Stops once the amount is used up; any later tiers would only add zero-size slices.
        if (remaining <= 0) break
        prevLimit = limit
    }
    // Fees below 3,000 are raised to it: 20,000 under 广东省 gives 1,600, which is returned as 3,000.
    // The floor applies only to the tiered fee, not to the risk figure.
    totalFee = maxOf(totalFee, 3_000.0)
    // The risk figure is riskRate times the whole amount, with no tiers; 600,000 at 0.18 gives
    // 108,000. Both numbers pass through formatNum before they are stored.
    return AttorneyFeeResult(formatNum(totalFee), formatNum(std.riskRate * amount), std.basis)
}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttorneyFeeCalcScreen(onBack: () -> Unit) {
    // Starts on 广东省, the same table that getRegionStandard falls back to.
    var region by remember { mutableStateOf("广东省") }
    var caseType by remember { mutableStateOf("民事案件") }
    // Kept as the raw typed text; it is parsed only when the calculate button is tapped.
    var amount by remember { mutableStateOf("") }
    var regionExpanded by remember { mutableStateOf(false) }
    var caseExpanded by remember { mutableStateOf(false) }
    // Null until an accepted calculation, and again once another region is picked, so the result
    // card never shows one region's fees under another's name.
    var result by remember { mutableStateOf<AttorneyFeeResult?>(null) }
    val clipboard = LocalClipboardManager.current
    // Each name here has its own branch in getRegionStandard, so choosing from this dropdown never
    // reaches the fallback.
    val regions = listOf("广东省", "北京市", "上海市", "浙江省", "江苏省", "四川省")
    val caseTypes = listOf("民事案件", "刑事案件", "行政案件", "仲裁案件")
    Scaffold(containerColor = BgPage,
        topBar = { TopAppBar(title = attorneyFeeCalcTitle,
            navigationIcon = { IconButton(onClick = onBack, content = attorneyFeeCalcBackIcon) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage)) }) { p ->
        Column(modifier = Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // Picking a region also closes the menu and clears the result, as the note on result
            // requires.
            FormField("所在地区") { DropdownField(region, regionExpanded, { regionExpanded = !regionExpanded }, regions, { region = it; regionExpanded = false; result = null }) }
            // Changing the case type closes its menu but leaves any shown result in place; the
            // calculation takes only the amount and the region.
            FormField("案件类型") { DropdownField(caseType, caseExpanded, { caseExpanded = !caseExpanded }, caseTypes, { caseType = it; caseExpanded = false }) }
            FormField("标的金额") { AmountInput(amount, { amount = it }) }
            // Commas are stripped, so "1,200,000" parses as 1200000.0. Text that fails to parse
            // counts as 0.0, and a zero or negative amount leaves the previous result unchanged
            // rather than clearing it.
            Box(modifier = Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(12.dp)).background(Primary).clickable { val n = amount.replace(",", "").toDoubleOrNull() ?: 0.0; if (n > 0) result = calculateAttorneyFee(n, region) }, contentAlignment = Alignment.Center) { Text("计  算", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = Color.White, letterSpacing = 2.sp) }
            result?.let { r ->
                Column(modifier = Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("计算结果", fontSize = 14.sp, color = TextSecondary, fontWeight = FontWeight.SemiBold)
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text("律师费", fontSize = 15.sp, color = TextPrimary); Text("¥${r.fee}", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Primary) }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text("风险代理（最高）", fontSize = 14.sp, color = TextSecondary); Text("¥${r.riskFee}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary) }
                    HorizontalDivider(color = Separator)
                    // The region name comes from current state, which matches the region the
                    // result was computed for because a region change clears result.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { Text("收费标准（${region}）：", fontSize = 13.sp, color = TextSecondary, fontWeight = FontWeight.Medium); Text(r.basis, fontSize = 13.sp, color = TextTertiary, lineHeight = 20.sp) }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        // Copies only the fee and risk lines, not the basis text.
                        Row(modifier = Modifier.clickable { clipboard.setText(AnnotatedString("律师费：¥${r.fee}\n风险代理（最高）：¥${r.riskFee}")) }.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp), tint = Primary); Text("复制结果", fontSize = 14.sp, color = Primary) }
                        Spacer(Modifier.width(32.dp))
                        Row(modifier = Modifier.clickable { }.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.Share, null, Modifier.size(16.dp), tint = Primary); Text("分享", fontSize = 14.sp, color = Primary) }
                    }
                }
            }
        }
    }
}
