package com.ralreza.richlegai.ui.schedule

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.TodoSaveReq
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.todo.FormTextField
import com.ralreza.richlegai.ui.todo.FormTopBar
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 新建日程：保存为 taskType CALENDAR_EVENT 的任务，日历按日期显示。
 */
@Composable
fun NewEventScreen(onBack: () -> Unit, onCreate: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository for as long as the screen stays composed, instead of creating
    // a new one on every recomposition.
    val repository = remember { TodoRepository() }
    var title by remember { mutableStateOf("") }
    // LocalDate.toString gives ISO yyyy-MM-dd, matching the date field's placeholder, so the form
    // opens on today's date.
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    var time by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    var remark by remember { mutableStateOf("") }
    // These are MutableState objects rather than delegated vars so they can be handed to
    // saveNewEvent as holders.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }

    fun save() {
        // A blank or whitespace-only title, such as "   ", stops here with a Toast and sends no
        // request.
        if (title.isBlank()) {
            Toast.makeText(ctx, "请输入标题", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the launch so the top bar disables 保存 at once. The previous error is cleared
        // for the new attempt.
        isLoading.value = true
        errorMessage.value = null
        val req = TodoSaveReq(
            title = title.trim(), dueDate = date.ifBlank { null }, dueTime = time.ifBlank { null },
            taskType = "CALENDAR_EVENT", locationText = location.ifBlank { null }, remark = remark.ifBlank { null },
        )
        scope.launch(Dispatchers.Main) { saveNewEvent(repository, req, onCreate, errorMessage, isLoading) }
    }

    Column(Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars)) {
        // ::save is the save action, and FormTopBar disables it while isLoading is true.
        FormTopBar("新建日程", isLoading.value, onBack, ::save)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FormTextField("标题", title, { title = it })
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FormTextField("日期", date, { date = it }, "yyyy-MM-dd", Modifier.weight(1f))
                FormTextField("时间", time, { time = it }, "HH:mm", Modifier.weight(1f))
            }
            FormTextField("地点", location, { location = it })
            FormTextField("备注", remark, { remark = it }, singleLine = false)
            // Shown only while errorMessage is non-null. save() clears it at the start of each
            // attempt.
            errorMessage.value?.let { Text(it, color = StatusOverdueText, fontSize = 13.sp) }
        }
    }
}
