/*
 * Renders one to-do entry as a rounded card row. On the left is a tappable circular toggle; on the
 * right are the title, an optional due label, and below them an optional line of markers for
 * priority, location, matter title and insight origin. Tapping the row and tapping the toggle fire
 * separate callbacks, and the toggle is disabled and shows a spinner while isLoading is true.
 * dueLabel and isOverdue both go through parseDate, and both compare against LocalDate.now() on
 * each recomposition, so "today" moves with the clock.
 */
package com.ralreza.richlegai.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TabCases
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextTertiary

import java.time.LocalDate
import java.time.format.DateTimeParseException

@Composable
fun TodoRow(
    item: TodoItem,
    isLoading: Boolean,
    showMatter: Boolean,
    onToggle: () -> Unit,
    onClick: () -> Unit,
) {
    // Status 2 counts as finished here and again in isOverdue, so both checks must change
    // together.
    val done = item.status == 2
    // The insight tag is shown only when showMatter is false, so the tag and the matter title
    // never appear together.
    val originInsight = !showMatter && item.origin == "INSIGHT"

    // 整行 BgCard 圆角卡，左侧圆形选框，标题 + 中文期限 + 可选地点/案号上下堆叠；完成后打勾 + 灰字。
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(BgCard, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 圆形选框
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .clickable(enabled = !isLoading, onClick = onToggle),
            contentAlignment = Alignment.Center,
        ) {
            // Branch order matters: loading is checked before done, so a finished item that is
            // being toggled shows the spinner, not the check mark.
            when {
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = TextTertiary,
                    strokeWidth = 2.dp,
                )
                done -> Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = "已完成",
                    modifier = Modifier.size(22.dp),
                    tint = StatusDoneText,
                )
                else -> Box(
                    modifier = Modifier
                        .size(21.dp)
                        .border(1.5.dp, TextTertiary, CircleShape),
                )
            }
        }

        // 标题与期限同行，下方为地点/案号等标记（重要 = 醒目红字）
        Column(
            modifier = Modifier.weight(1f).padding(top = 7.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A blank or whitespace-only title falls back to a placeholder. weight(1f) gives
                // the title the leftover width, so the due label keeps its natural width and is
                // never squeezed.
                Text(
                    text = item.title.ifBlank { "未命名任务" },
                    modifier = Modifier.weight(1f),
                    color = if (done) TextTertiary else TextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )

                // There is no label when dueDate is null or blank. An unparseable date still shows
                // its raw text, but isOverdue returns false for it, so it is never red.
                dueLabel(item)?.let { due ->
                    val overdue = isOverdue(item)
                    Text(
                        due,
                        color = if (overdue) StatusOverdueText else TextTertiary,
                        fontSize = 12.sp,
                        fontWeight = if (overdue) FontWeight.SemiBold else FontWeight.Normal,
                        maxLines = 1,
                    )
                }
            }

            // matter is non-null only when showMatter is on and the title is non-blank, which
            // keeps empty dots out of the marker row.
            val matter = item.matterTitle?.takeIf { showMatter && it.isNotBlank() }
            // 地点：优先自由文本，否则回退到地区码。
            val location = item.locationText?.takeIf { it.isNotBlank() }
                ?: item.locationRegionCode?.takeIf { it.isNotBlank() }
            // This is a case-sensitive match on "HIGH"; any other value, including null, shows no
            // priority marker.
            val high = item.priority == "HIGH"
            // When no marker applies, the whole row is skipped, so the column adds no extra 5.dp
            // gap under the title.
            val meta = high || location != null || matter != null || originInsight
            if (meta) {
                // 重要/地点/案号 带小圆点同行横排，“重要”为醒目红字；来自洞察显示为标签。
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (high) MetaDotText("重要", StatusOverdueText, StatusOverdueText)
                    location?.let { MetaDotText(it, TabSchedule, TextTertiary) }
                    matter?.let { MetaDotText(it, TabCases, TextTertiary) }
                    if (originInsight) {
                        Text(
                            "来自洞察",
                            modifier = Modifier
                                .background(TabCases.copy(alpha = 0.10f), RoundedCornerShape(5.dp))
                                .padding(horizontal = 7.dp, vertical = 2.dp),
                            color = TabCases,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

/** 带小圆点的轻量文字（不单占一行，与地点/案号横排用）。 */
@Composable
private fun MetaDotText(text: String, dotColor: Color, textColor: Color) {
    // The dot is centered vertically against one line of 12.sp text, and the text is ellipsized to
    // one line so a long location or matter stays on the shared row.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
        Text(
            text,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 中文期限标签：今天 / 明天 / M月d日，带具体时间 "HH:mm" 就拼上；无期限返回 null。 */
private fun dueLabel(item: TodoItem): String? {
    // When parsing fails, the raw dueDate is returned if it is non-blank. For example, "next week"
    // is shown as is, while null or "" gives null and no label at all.
    val d = parseDate(item.dueDate) ?: return item.dueDate?.takeIf { it.isNotBlank() } // 解析失败原样兜底
    val today = LocalDate.now()
    // A date that is neither today nor tomorrow uses unpadded numbers, so month 3, day 5 renders
    // as 3月5日 with no year. Past dates fall into this branch too.
    val date = when (d) {
        today -> "今天"
        today.plusDays(1) -> "明天"
        else -> "${d.monthValue}月${d.dayOfMonth}日"
    }
    // take(5) trims a seconds part, so "09:30:00" becomes "09:30". Strings of five characters or
    // fewer pass through whole.
    val time = item.dueTime?.takeIf { it.isNotBlank() }?.take(5) // HH:mm
    return if (time != null) "$date $time" else date
}

/** 到期日早于今天且未完成 → 已逾期（强调红）。 */
private fun isOverdue(item: TodoItem): Boolean {
    // A done item is never overdue, whatever its date.
    if (item.status == 2) return false
    val d = parseDate(item.dueDate) ?: return false
    // The check is strictly before today and ignores dueTime, so an item due today is not overdue
    // even after its time has passed.
    return d.isBefore(LocalDate.now())
}

private fun parseDate(raw: String?): LocalDate? =
    raw?.takeIf { it.isNotBlank() }?.let {
        // take(10) keeps the yyyy-MM-dd prefix, so a date-time string such as one with a "T" time
        // part parses to its date. Only DateTimeParseException is caught and mapped to null.
        try { LocalDate.parse(it.take(10)) } catch (e: DateTimeParseException) { null }
    }
