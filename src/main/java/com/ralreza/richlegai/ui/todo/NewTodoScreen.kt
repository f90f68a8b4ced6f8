package com.ralreza.richlegai.ui.todo

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.reminder.ReminderPermissions
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.RemindMinutesPreset
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.model.TodoSaveReq
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary
import com.ralreza.richlegai.util.TodoEvents
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 新建待办（todoId = 0）与编辑待办（先加载再整条更新）。标题为空不提交。
 */
@Composable
fun NewTodoScreen(onBack: () -> Unit, onSaved: () -> Unit, todoId: Long = 0L) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { TodoRepository() }
    var loaded by remember { mutableStateOf<TodoItem?>(null) }
    var title by remember { mutableStateOf("") }
    var dueDate by remember { mutableStateOf(if (todoId > 0) "" else LocalDate.now().toString()) }
    var dueTime by remember { mutableStateOf("") }
    var high by remember { mutableStateOf(false) }
    var remark by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    var matterId by remember { mutableStateOf<Long?>(null) }
    var matterTitle by remember { mutableStateOf<String?>(null) }
    var remind by remember { mutableStateOf<Int?>(null) }
    var cases by remember { mutableStateOf<List<Matter>>(emptyList()) }
    var caseMenu by remember { mutableStateOf(false) }
    var remindMenu by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // The result callback is empty, so the chosen reminder stays set whatever the user answers.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    LaunchedEffect(todoId) {
        if (todoId > 0) repository.get(todoId).onSuccess {
            loaded = it; title = it.title; dueDate = it.dueDate.orEmpty(); dueTime = it.dueTime?.take(5).orEmpty()
            // Only HIGH counts as important; any other priority shows as 普通.
            high = it.priority == "HIGH"; remark = it.description.orEmpty(); location = it.locationText.orEmpty()
            matterId = it.matterId; matterTitle = it.matterTitle; remind = it.remindMinutesBefore
        }.onFailure { error = it.message }
        // Only one page of up to 100 cases feeds the menu. A failure leaves the list empty and
        // shows no message.
        CaseRepository().getPage(pageSize = 100).onSuccess { cases = it.list }
    }

    fun save() {
        if (title.isBlank()) {
            Toast.makeText(ctx, "请输入标题", Toast.LENGTH_SHORT).show()
            return
        }
        val req = TodoSaveReq(
            id = todoId.takeIf { it > 0 }, title = title.trim(), matterId = matterId,
            dueDate = dueDate.ifBlank { null }, dueTime = dueTime.ifBlank { null },
            priority = if (high) "HIGH" else "MEDIUM", remark = remark.ifBlank { null },
            locationText = location.ifBlank { null }, locationRegionCode = loaded?.locationRegionCode,
            locationLat = loaded?.locationLat, locationLng = loaded?.locationLng, remindMinutesBefore = remind,
        )
        // Disables 保存 until the coroutine finishes, which blocks a second submit.
        saving = true
        // 回到主线程再导航（网络回调可能在其它线程恢复）
        scope.launch(Dispatchers.Main) {
            // map { } turns both call results into Result<Unit>, so one branch handles either.
            val result = if (todoId > 0) repository.update(req).map { } else repository.create(req).map { }
            // Reset before the result is checked, so the button is enabled again after a failure
            // too.
            saving = false
            result.onSuccess {
                // Listeners are notified before onSaved navigates away.
                TodoEvents.notifyChanged()
                onSaved()
            }.onFailure { error = it.message }
        }
    }

    Column(Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars)) {
        FormTopBar(if (todoId > 0) "编辑待办" else "新建待办", saving, onBack, ::save)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FormTextField("标题", title, { title = it })
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FormTextField("日期", dueDate, { dueDate = it }, "yyyy-MM-dd", Modifier.weight(1f))
                FormTextField("时间", dueTime, { dueTime = it }, "HH:mm", Modifier.weight(1f))
            }
            // Each tap flips between 重要 and 普通; there is no third choice.
            FormChoice("优先级", if (high) "重要" else "普通", if (high) StatusOverdueText else TextPrimary) { high = !high }
            Box {
                FormChoice("关联案件", matterTitle ?: "不关联") { caseMenu = true }
                DropdownMenu(expanded = caseMenu, onDismissRequest = { caseMenu = false }) {
                    // Both the id and the title are cleared, so the label falls back to 不关联.
                    DropdownMenuItem(text = { Text("不关联") }, onClick = { matterId = null; matterTitle = null; caseMenu = false })
                    cases.forEach { m ->
                        DropdownMenuItem(text = { Text(m.title) }, onClick = { matterId = m.id; matterTitle = m.title; caseMenu = false })
                    }
                }
            }
            Box {
                // The label is chosen in this order: the preset label for the value, then 提前 N 分钟
                // for a custom value, then 不提醒 when remind is null. For example, remind = 7 with
                // no matching preset shows 提前 7 分钟.
                FormChoice("提醒", RemindMinutesPreset.labelFor(remind) ?: remind?.let { "提前 $it 分钟" } ?: "不提醒") { remindMenu = true }
                DropdownMenu(expanded = remindMenu, onDismissRequest = { remindMenu = false }) {
                    DropdownMenuItem(text = { Text("不提醒") }, onClick = { remind = null; remindMenu = false })
                    RemindMinutesPreset.entries.forEach { p ->
                        DropdownMenuItem(text = { Text(p.label) }, onClick = {
                            remind = p.minutes
                            remindMenu = false
                            // 提醒要能弹出：缺通知授权时向系统申请
                            if (!ReminderPermissions.hasNotificationPermission(ctx)) notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        })
                    }
                }
            }
            // The hint appears only while a reminder is chosen and exact alarms cannot be
            // scheduled. The check runs when the screen recomposes; it does not track changes.
            if (remind != null && !ReminderPermissions.canScheduleExact(ctx)) {
                Text(
                    "未开启精确闹钟，提醒可能延迟，去设置 ›",
                    Modifier.clickable { ReminderPermissions.openExactAlarmSettings(ctx) },
                    color = Primary, fontSize = 12.sp,
                )
            }
            FormTextField("地点", location, { location = it })
            FormTextField("备注", remark, { remark = it }, singleLine = false)
            error?.let { Text(it, color = StatusOverdueText, fontSize = 13.sp) }
        }
    }
}

/**
 * Shows a back arrow, a title that takes the remaining width, and a 保存 button that is disabled and
 * greyed while saving is true.
 */
@Composable
internal fun FormTopBar(title: String, saving: Boolean, onBack: () -> Unit, onSave: () -> Unit) {
    Row(Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = TextPrimary)
        }
        Text(title, Modifier.weight(1f), color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        TextButton(onClick = onSave, enabled = !saving) { Text("保存", color = if (saving) TextTertiary else Primary, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * An outlined field in the app's card and border colors. The default modifier fills the width; a
 * caller that passes its own, as the date and time fields do with weight, must size the field
 * itself.
 */
@Composable
internal fun FormTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    singleLine: Boolean = true,
) {
    // With a null placeholder no placeholder slot is given at all. Multiline fields start three
    // lines tall.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = TextTertiary) } },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = BgCard, unfocusedContainerColor = BgCard,
            focusedBorderColor = Primary, unfocusedBorderColor = Separator,
        ),
    )
}

/**
 * A card-styled clickable row with the label on the left and the current value on the right. The
 * caller decides what a tap does, such as toggling a value or opening a menu anchored in the
 * surrounding Box.
 */
@Composable
private fun FormChoice(label: String, value: String, valueColor: Color = TextPrimary, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard).clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = TextSecondary, fontSize = 14.sp)
        Text(value, color = valueColor, fontSize = 14.sp)
    }
}
