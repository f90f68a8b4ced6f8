package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

@Composable
fun PartyListScreen(viewModel: PartyListViewModel, onBack: () -> Unit) {
    Scaffold(topBar = {
        CenterAlignedTopAppBar(
            title = ComposableSingletonsPartyListScreen.title,
            navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsPartyListScreen.backIcon) },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgPage),
        )
    }, containerColor = BgPage) { padding ->
        val error = viewModel.errorMessage
        Box(Modifier.padding(padding).fillMaxSize()) {
            when {
                viewModel.isLoading && viewModel.matterParties.isEmpty() ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center).size(24.dp), color = Primary, strokeWidth = 2.dp)
                error != null && viewModel.matterParties.isEmpty() -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error, color = TextSecondary, fontSize = 14.sp)
                    TextButton(onClick = { viewModel.load() }, content = ComposableSingletonsPartyListScreen.retryText)
                }
                viewModel.matterParties.isEmpty() && viewModel.proceedingGroups.isEmpty() ->
                    Text("暂无当事人", Modifier.align(Alignment.Center), color = TextTertiary, fontSize = 14.sp)
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    val tint = viewModel.partyTint
                    viewModel.matterSegments.forEach { seg ->
                        PartyGroup(seg.title, seg.tint) {
                            seg.members.forEach { m ->
                                PartyRow(m.name.orEmpty(), m.roleLabel, m.idNumber ?: m.uscc, tint(m.partyId))
                            }
                        }
                    }
                    viewModel.proceedingGroups.forEach { g ->
                        PartyGroup(g.title, TextSecondary) {
                            g.members.forEach { p ->
                                val lawyer = listOfNotNull(p.lawyerName, p.lawFirm).joinToString(" · ").ifEmpty { null }
                                PartyRow(p.partyName.orEmpty(), p.getRoleLabel(), lawyer, tint(p.partyId))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PartyGroup(title: String, tint: Color, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().background(BgCard, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, color = tint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

@Composable
private fun PartyRow(name: String, role: String, info: String?, tint: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).background(tint, CircleShape))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            info?.let { Text(it, color = TextTertiary, fontSize = 12.sp) }
        }
        Text(role, color = TextSecondary, fontSize = 13.sp)
    }
}
