/*
 * Shows the evidence list for one case: on entry it loads the case title and the case's evidence,
 * turns each Evidence into an EvidenceItem, and draws the items in a scrolling column under a top
 * bar with a back button and above a bottom tab row. Three remembered state values (selected tab,
 * title and rows) are filled by one LaunchedEffect, and each change recomposes the tab labels and
 * the list.
 */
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.data.repository.EvidenceRepository
import com.ralreza.richlegai.model.Evidence
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

@Composable
fun EvidenceListScreen(
    caseId: Long,
    onBack: () -> Unit
) {
    // Index into tabs; the first tab starts selected.
    var selectedTab by remember { mutableIntStateOf(0) }
    // The default title stays shown until the case load succeeds, and stays for good if that load
    // fails.
    var caseTitle by remember { mutableStateOf("证据") }
    // Null means not loaded yet, which differs from an empty list. This keeps the empty message
    // hidden until loading has finished.
    var rows by remember { mutableStateOf<List<Evidence>?>(null) }
    // Keyed on caseId, so a different caseId reruns both loads. The title load runs first and the
    // evidence load runs after it.
    LaunchedEffect(caseId) {
        CaseRepository().get(caseId).onSuccess { caseTitle = it.title }
        // A failed load becomes an empty list, so the screen shows the empty message instead of
        // staying blank in the unloaded state.
        EvidenceRepository().getList(caseId).onSuccess { rows = it }.onFailure { rows = emptyList() }
    }
    // The first label carries the row count, which is 0 while rows is still null. For example, 3
    // loaded rows give "证据(3)".
    val tabs = listOf("证据(${rows?.size ?: 0})", "文书", "委托", "财务")
    // Each item pairs its icon with the tint that icon is drawn in: electronic data as an image,
    // everything else as a document.
    val evidence = rows.orEmpty().map {
        // Exact string match: any other form, or null, falls to the document branch.
        val electronic = it.evidenceForm == "ELECTRONIC"
        // The info line joins only the non-null values of createTime and proofPurpose. Both
        // present gives "time · purpose", one gives it alone with no separator, and none gives "".
        // A null name shows as "".
        EvidenceItem(it.evidenceName.orEmpty(), listOfNotNull(it.createTime, it.proofPurpose).joinToString(" · "),
            if (electronic) Icons.Default.Image else Icons.Default.Description, if (electronic) Primary else StatusOverdueText)
    }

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
            // Rows keep the repository's order. Nothing is drawn while loading, because evidence
            // is empty then.
            evidence.forEach { EvidenceRow(it) }
            // The message appears only once rows is loaded and empty, never while it is still
            // null.
            if (rows?.isEmpty() == true) Text("暂无证据", Modifier.fillMaxWidth().padding(32.dp), color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun EvidenceRow(item: EvidenceItem) {
    // The background comes before the padding, so the rounded card fills the padded area. The
    // padding comes last, so the whole card is the touch target.
    Row(Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).clickable { }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Icon and tint were picked per item when mapping the evidence form.
        Icon(item.icon, null, modifier = Modifier.size(32.dp), tint = item.iconColor)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(item.name, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = TextPrimary)
            Spacer(Modifier.height(2.dp))
            Text(item.info, fontSize = 13.sp, color = TextSecondary)
        }
    }
}
