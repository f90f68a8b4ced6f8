package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun NewCaseScreen(onBack: () -> Unit, onCreate: () -> Unit) {
    val scope = rememberCoroutineScope()
    val repository = remember { CaseRepository() }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val matterType = remember { mutableStateOf("CIVIL") }
    val causeName = remember { mutableStateOf("") }
    val clientName = remember { mutableStateOf("") }
    val courtName = remember { mutableStateOf("") }
    val caseNo = remember { mutableStateOf("") }

    Scaffold(topBar = {
        TopAppBar(
            title = ComposableSingletonsNewCaseScreen.title,
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            actions = {
                TextButton(enabled = !isLoading.value, onClick = {
                    if (title.value.isBlank()) {
                        errorMessage.value = "请输入案件名称"
                        return@TextButton
                    }
                    errorMessage.value = null
                    isLoading.value = true
                    val params = mapOf(
                        "title" to title.value.trim(), "matterType" to matterType.value, "causeName" to causeName.value.trim(),
                        "primaryClientName" to clientName.value.trim(), "courtName" to courtName.value.trim(), "caseNo" to caseNo.value.trim(),
                    ).filterValues { it.isNotEmpty() }
                    // On the main thread: onCreate navigates.
                    scope.launch(Dispatchers.Main) { createCase(repository, params, onCreate, errorMessage, isLoading) }
                }) {
                    if (isLoading.value) CircularProgressIndicator(Modifier.size(16.dp), color = Primary, strokeWidth = 2.dp)
                    else Text("保存", color = Primary, fontWeight = FontWeight.SemiBold)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = BgPage),
        )
    }, containerColor = BgPage) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Field("案件名称", title)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("CIVIL" to "民事", "CRIMINAL" to "刑事", "ADMIN" to "行政", "OTHER" to "其他").forEach { (code, label) ->
                    val selected = matterType.value == code
                    Box(
                        Modifier
                            .background(if (selected) Primary else BgCard, RoundedCornerShape(16.dp))
                            .then(if (!selected) Modifier.border(1.dp, Separator, RoundedCornerShape(16.dp)) else Modifier)
                            .clickable { matterType.value = code }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    ) {
                        Text(label, fontSize = 13.sp, color = if (selected) Color.White else TextSecondary)
                    }
                }
            }
            Field("案由", causeName)
            Field("委托人", clientName)
            Field("受理法院", courtName)
            Field("案号", caseNo)
            errorMessage.value?.let { Text(it, color = StatusOverdueText, fontSize = 13.sp) }
        }
    }
}

@Composable
private fun Field(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
