package com.ralreza.richlegai.ui.todo


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until its issue fills it in.
@Composable
fun NewTodoScreen(onBack: () -> Unit, onSaved: () -> Unit, todoId: Long = 0L) {
    Text("未完成")
}
