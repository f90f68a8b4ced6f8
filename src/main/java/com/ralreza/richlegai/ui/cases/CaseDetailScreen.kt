package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.EngagementDict
import com.ralreza.richlegai.model.MatterParty
import com.ralreza.richlegai.model.ProceedingParty
import com.ralreza.richlegai.ui.components.AgencyStatusBadge
import com.ralreza.richlegai.ui.components.SectionEntryRow
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

@Composable
fun CaseDetailScreen(caseId: Long, viewModel: CaseDetailViewModel, onBack: () -> Unit, onOpenSection: (MatterSection) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCaseDetailScreen.title,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsCaseDetailScreen.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage),
            )
        },
        containerColor = BgPage,
    ) { padding ->
        val matter = viewModel.matter
        Box(Modifier.padding(padding).fillMaxSize()) {
            when {
                matter == null && viewModel.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center).size(24.dp), color = Primary, strokeWidth = 2.dp)
                matter == null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(viewModel.errorMessage ?: "案件不存在或无访问权限", color = TextSecondary, fontSize = 14.sp)
                    TextButton(onClick = { viewModel.load() }) { Text("重试", color = Primary) }
                }
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    DetailCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(matter.title, Modifier.weight(1f), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                            AgencyStatusBadge(matter.agencyStatus)
                        }
                        val tags = listOfNotNull(matter.matterTypeLabel, matter.causeName, matter.currentPhaseLabel)
                        if (tags.isNotEmpty()) Text(tags.joinToString(" · "), color = TextSecondary, fontSize = 13.sp)
                        listOfNotNull(matter.courtName, matter.caseNo).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), color = TextTertiary, fontSize = 13.sp) }
                        matter.subjectTotalAmount?.let { Text("标的额：¥%,.2f".format(it), color = TextSecondary, fontSize = 13.sp) }
                    }
                    DetailCard(Modifier.clickable { onOpenSection(MatterSection.PARTIES) }) {
                        PartyLine("我方", viewModel.oursParty)
                        PartyLine("对方", viewModel.opposingParty)
                    }
                    if (viewModel.proceedings.isNotEmpty()) DetailCard {
                        Text("程序", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        viewModel.proceedings.forEach { p ->
                            val label = ProceedingParty(proceedingType = p.proceedingType).getProceedingTypeLabel()
                            Text(listOfNotNull(label, p.courtName, p.status).joinToString(" · "), color = TextSecondary, fontSize = 13.sp)
                        }
                    }
                    viewModel.engagements.firstOrNull()?.let { e ->
                        DetailCard(Modifier.clickable { onOpenSection(MatterSection.FINANCE) }) {
                            Text("委托", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(
                                listOf(EngagementDict.engagementTypeLabel(e.engagementType), EngagementDict.feeTypeLabel(e.feeType), EngagementDict.engagementStatusLabel(e.status))
                                    .filter { it.isNotEmpty() }.joinToString(" · "),
                                color = TextSecondary, fontSize = 13.sp,
                            )
                        }
                    }
                    val counts = viewModel.tabCounts
                    listOf(MatterSection.workflowEntries, MatterSection.contentEntries).forEachIndexed { group, sections ->
                        Column(Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp))) {
                            sections.forEachIndexed { i, s ->
                                val count = when (s) {
                                    MatterSection.TODO -> counts?.todo
                                    MatterSection.INSIGHT -> counts?.insight
                                    MatterSection.PARTIES -> viewModel.parties.size
                                    MatterSection.DOCUMENTS -> counts?.document
                                    MatterSection.FINANCE -> viewModel.engagements.size
                                    MatterSection.EVIDENCE -> counts?.evidence
                                    MatterSection.PRESERVATION -> counts?.preservation
                                    MatterSection.ACTIVITY -> null
                                }
                                SectionEntryRow(s.glyph, s.tint, s.title, count, showBadge = group == 0, showDivider = i < sections.lastIndex, onClick = { onOpenSection(s) })
                            }
                        }
                    }
                    DetailCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(MatterSection.ACTIVITY.title, Modifier.weight(1f), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text("查看全部", Modifier.clickable { onOpenSection(MatterSection.ACTIVITY) }, color = Primary, fontSize = 13.sp)
                        }
                        if (viewModel.recentActivities.isEmpty()) Text("暂无案件动态", color = TextTertiary, fontSize = 13.sp)
                        viewModel.recentActivities.forEachIndexed { i, log -> TimelineEntry(log, isLast = i == viewModel.recentActivities.lastIndex) }
                    }
                }
            }
        }
    }
}

@Composable
private fun DetailCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).then(modifier).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

@Composable
private fun PartyLine(side: String, party: MatterParty?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(side, Modifier.width(44.dp), color = TextTertiary, fontSize = 13.sp)
        Text(party?.let { "${it.name.orEmpty()}（${it.roleLabel}）" } ?: "未设置", color = TextPrimary, fontSize = 14.sp)
    }
}
