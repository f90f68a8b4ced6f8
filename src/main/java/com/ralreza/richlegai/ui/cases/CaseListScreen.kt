package com.ralreza.richlegai.ui.cases


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun CaseListScreen(onItemClick: (Long) -> Unit) {
    Text("未完成")
}

// Placeholder until its issue fills it in.
@Composable
fun CaseCard(matter: com.ralreza.richlegai.model.Matter, onClick: () -> Unit) {
    Text(matter.title)
}
