/*
 * Shows a scrollable tools page of tappable cards in two titled sections, laid out as grids of
 * three columns. ToolsScreen builds ToolItem lists and hands each to ToolGrid, which splits it
 * into rows and renders every entry through ToolCard. A tap on a card runs that item's onClick, so
 * navigation stays with whoever supplies the six callbacks.
 */
package com.ralreza.richlegai.ui.tools

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.StatusPendingText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * Each callback defaults to an empty lambda, so a caller can pass only the ones it needs and the
 * other cards still render.
 */
@Composable
fun ToolsScreen(
    onLitigationFeeClick: () -> Unit = {},
    onLawyerFeeClick: () -> Unit = {},
    onInterestClick: () -> Unit = {},
    onLprClick: () -> Unit = {},
    onTaxClick: () -> Unit = {},
    onDateClick: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Together with the 20dp spacedBy gap, this puts 24dp above the first section title.
        Spacer(Modifier.height(4.dp))

        SectionTitle("常用计算")
        // Six items split into two full rows of three, so this grid needs no filler spacers.
        ToolGrid(
            listOf(
                ToolItem("诉讼费", Icons.Filled.Gavel, Primary, onClick = onLitigationFeeClick),
                ToolItem("律师费", Icons.Filled.Calculate,
                    TabCases, onClick = onLawyerFeeClick),
                ToolItem("利息", Icons.Filled.TrendingUp,
                    TabSchedule, onClick = onInterestClick),
                ToolItem("LPR", Icons.Filled.ShowChart,
                    Primary, onClick = onLprClick),
                ToolItem("个税", Icons.Filled.Percent,
                    StatusDoneText, onClick = onTaxClick),
                ToolItem("日期", Icons.Filled.CalendarMonth,
                    StatusPendingText, onClick = onDateClick)
            )
        )

        SectionTitle("快捷功能")
        // These two items pass no onClick, so tapping them runs whatever default ToolItem
        // declares.
        ToolGrid(
            listOf(
                ToolItem("模板", Icons.Filled.Description, TextSecondary),
                ToolItem("更多", Icons.Filled.MoreHoriz, TextTertiary)
            )
        )

        // This reserves 80dp of empty space below the last grid, plus the 20dp gap, when the page
        // is scrolled to its end.
        Spacer(Modifier.height(80.dp))
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun ToolGrid(list: List<ToolItem>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked(3) produces lists of at most three items, and only the last one can be shorter;
        // a list of 2 gives a single row of 2.
        list.chunked(3).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With equal weights, each card's width is (row width − 2 × 12dp) / 3, no matter
                // how many cards the row holds.
                row.forEach { ToolCard(it, Modifier.weight(1f)) }
                // Fill a short last row so the cards keep the same width
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ToolCard(item: ToolItem, modifier: Modifier = Modifier) {
    // shadow comes before background and clickable, and its nonzero elevation clips to the 14dp
    // rounded shape. The card fill and the press ripple then stay inside the rounded corners.
    Box(
        modifier = modifier
            .height(90.dp)
            .shadow(2.dp, RoundedCornerShape(14.dp))
            .background(BgCard, RoundedCornerShape(14.dp))
            .clickable(onClick = item.onClick),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The label doubles as the icon's content description, so accessibility services
            // announce the same text that is shown below the icon.
            Icon(item.icon, item.label, modifier = Modifier.size(28.dp), tint = item.color)
            Text(item.label, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}
