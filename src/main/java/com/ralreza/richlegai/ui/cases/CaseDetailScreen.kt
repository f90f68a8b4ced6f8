package com.ralreza.richlegai.ui.cases


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun CaseDetailScreen(caseId: Long, viewModel: CaseDetailViewModel, onBack: () -> Unit, onOpenSection: (MatterSection) -> Unit) {
    Text("未完成")
}
