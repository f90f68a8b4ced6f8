package com.ralreza.richlegai.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.RemindMinutesPreset
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 待办详情：字段展示、完成/恢复、编辑、删除（需确认）、打开关联案件。
 */
@Composable
fun TodoDetailScreen(todoId: Long, vm: TodoDetailViewModel, onBack: () -> Unit, onEdit: (Long) -> Unit, onOpenCase: (Long) -> Unit) {
    // True only while the delete confirmation dialog is open.
    var confirmDelete by remember { mutableStateOf(false) }
    val todo = vm.todo
    Column(Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars)) {
        Row(
            Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = TextPrimary)
            }
            Text("待办详情", Modifier.weight(1f), color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            if (todo != null) {
                TextButton(onClick = { onEdit(todoId) }) { Text("编辑", color = Primary) }
                TextButton(onClick = { confirmDelete = true }, enabled = !vm.isDeleting) { Text("删除", color = StatusOverdueText) }
            }
        }
        // While loading this shows a spinner; otherwise it shows the view model's error, or 待办不存在
        // when there is none.
        if (todo == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (vm.isLoading) CircularProgressIndicator(color = Primary, strokeWidth = 2.dp)
                else Text(vm.errorMessage ?: "待办不存在", color = TextSecondary, fontSize = 14.sp)
            }
            // Leaves only the Column body; the dialog code after the Column still runs.
            return@Column
        }
        // Status 2 is shown as completed and any other value as not completed. The same flag picks
        // the bottom button's label and color.
        val done = todo.status == 2
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(todo.title.ifBlank { "未命名任务" }, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard).padding(horizontal = 16.dp, vertical = 4.dp)) {
                DetailRow("状态", if (done) "已完成" else "未完成", if (done) StatusDoneText else TextPrimary)
                // The date and the first five characters of the time are joined with a space. If
                // only one is present, that one is shown; if neither is, 无.
                DetailRow("期限", listOfNotNull(todo.dueDate, todo.dueTime?.take(5)).joinToString(" ").ifEmpty { "无" })
                DetailRow("优先级", if (todo.priority == "HIGH") "重要" else "普通", if (todo.priority == "HIGH") StatusOverdueText else TextPrimary)
                // The reminder, location and matter rows appear only when their values are
                // present, and the location row also needs non-blank text.
                todo.remindMinutesBefore?.let { DetailRow("提醒", RemindMinutesPreset.labelFor(it) ?: "提前 $it 分钟") }
                todo.locationText?.takeIf { it.isNotBlank() }?.let { DetailRow("地点", it) }
                // This row opens the case by its id. Without a title it shows 案件 followed by the
                // id.
                todo.matterId?.let { matterId ->
                    DetailRow("关联案件", todo.matterTitle ?: "案件 $matterId", TabCases, Modifier.clickable { onOpenCase(matterId) })
                }
            }
            todo.description?.takeIf { it.isNotBlank() }?.let {
                Text("备注", color = TextTertiary, fontSize = 13.sp)
                Text(it, Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard).padding(16.dp), color = TextPrimary, fontSize = 15.sp)
            }
            vm.errorMessage?.let { Text(it, color = StatusOverdueText, fontSize = 13.sp) }
        }
        // Placed below the scrolling area. It is disabled while isToggling, so repeated taps
        // cannot start overlapping toggles.
        Button(
            onClick = { vm.toggleComplete() },
            enabled = !vm.isToggling,
            modifier = Modifier.fillMaxWidth().padding(20.dp).height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (done) TextSecondary else Primary),
        ) {
            Text(if (done) "重新打开" else "标记完成", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
    if (confirmDelete) {
        // Confirm closes the dialog first, then calls vm.delete with onBack as its argument.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("删除待办") },
            text = { Text("删除后无法恢复，确定删除？") },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; vm.delete(onBack) }) { Text("确定删除", color = StatusOverdueText) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
            containerColor = BgCard,
        )
    }
}

/**
 * The label has fixed end padding and the value takes the rest of the width. The caller's modifier
 * is applied first, so a clickable covers the whole row.
 */
@Composable
private fun DetailRow(label: String, value: String, valueColor: Color = TextPrimary, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.padding(end = 16.dp), color = TextSecondary, fontSize = 14.sp)
        Text(value, Modifier.weight(1f), color = valueColor, fontSize = 14.sp)
    }
}
