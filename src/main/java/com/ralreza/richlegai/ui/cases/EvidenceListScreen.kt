package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

@Composable
fun EvidenceListScreen(
    caseTitle: String = "张三与ABC公司案",
    onBack: () -> Unit
) {
    var selectedTab by remember { mutableIntStateOf(0) }
    val tabs = listOf("证据(5)", "文书(3)", "委托", "财务")
    // Built anew on every recomposition. Each item pairs its icon with the tint that icon is drawn
    // in.
    val evidence = listOf(
        EvidenceItem("买卖合同原件.pdf", "2025-06-10 · 328 KB", Icons.Default.Description, StatusOverdueText),
        EvidenceItem("付款凭证.jpg", "2025-06-12 · 1.2 MB", Icons.Default.Image, Primary),
        EvidenceItem("催款函.docx", "2025-09-01 · 45 KB", Icons.Default.Description, Primary),
        EvidenceItem("物流签收单.pdf", "2025-06-20 · 156 KB", Icons.Default.Description, StatusOverdueText),
        EvidenceItem("微信聊天记录截图.png", "2025-10-15 · 2.4 MB", Icons.Default.Image, Primary)
    )

    // Scaffold padding p is applied before verticalScroll so the scroll viewport stays between the
    // two bars. The 16/8 dp padding after it belongs to the scrolled content and moves with the
    // rows.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(caseTitle, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage)
            )
        },
        bottomBar = {
            TabRow(selectedTab, containerColor = BgCard, contentColor = Primary,
                indicator = { if (selectedTab < it.size) TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(it[selectedTab]), color = Primary) },
                divider = {}) {
                // The list order here is the index space of selectedTab. The indicator reads the
                // tab position at selectedTab and is skipped while that index is past the measured
                // positions.
                tabs.forEachIndexed { i, t ->
                    Tab(selected = selectedTab == i, onClick = { selectedTab = i },
                        text = { Text(t, fontSize = 13.sp, fontWeight = if (selectedTab == i) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (selectedTab == i) Primary else TextSecondary) })
                }
            }
        }, containerColor = BgPage
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A scrolling Column composes every row at once, unlike a lazy list.
            evidence.forEach { EvidenceRow(it) }
        }
    }
}

/**
 * One card: a 32 dp icon, a 14 dp gap, then the name above the info line.
 */
@Composable
private fun EvidenceRow(item: EvidenceItem) {
    // Padding comes after clickable, so the whole padded card is the tap target. Background comes
    // first, so the card fill is drawn under the click ripple.
    Row(Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).clickable { }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Null description: the name text beside the icon carries the meaning.
        Icon(item.icon, null, modifier = Modifier.size(32.dp), tint = item.iconColor)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(item.name, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = TextPrimary)
            Spacer(Modifier.height(2.dp))
            Text(item.info, fontSize = 13.sp, color = TextSecondary)
        }
    }
}
