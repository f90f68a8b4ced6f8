package com.ralreza.richlegai.ui.todo


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun TodoDetailScreen(todoId: Long, vm: TodoDetailViewModel, onBack: () -> Unit, onEdit: (Long) -> Unit, onOpenCase: (Long) -> Unit) {
    Text("未完成")
}
