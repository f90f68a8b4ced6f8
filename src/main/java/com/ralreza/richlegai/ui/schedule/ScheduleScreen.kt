/*
 * Draws a month calendar above a pull-to-refresh list of the selected day's events, using state
 * held by a ScheduleViewModel. ScheduleScreen turns the view model's items into a map from date to
 * EventData lists. That one map supplies both the event dots in MonthSection and the list in
 * SelectedDateEventsSection. Date taps, month arrows and refresh are passed to the view model,
 * which owns selectedDate, currentMonth, items and isLoading. Event taps reach onEventClick with
 * an event id. EventCard draws one event as a bordered row.
 */
package com.ralreza.richlegai.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.model.CalendarItem
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.StatusProgressText
import com.ralreza.richlegai.ui.theme.TabSchedule
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * Lays out the calendar at its natural height on top, and gives all remaining height to the event
 * list through weight(1f).
 */
@Composable
fun ScheduleScreen(
    viewModel: ScheduleViewModel,
    onEventClick: (Long) -> Unit = {},
) {
    // Read on each recomposition, so the today highlight moves to a new day only when the screen
    // recomposes.
    val today = LocalDate.now()
    val selectedDate = viewModel.selectedDate
    // The map is rebuilt only when viewModel.items changes, not on every date tap or month switch,
    // so both sections read the same cached grouping.
    val monthEventSets = remember(viewModel.items) {
        viewModel.items.groupBy {
            // Items whose date string fails LocalDate.parse (ISO year-month-day) are grouped under
            // null, then dropped by filterKeys; that filtering is what makes the following !!
            // unable to throw.
            runCatching { LocalDate.parse(it.date) }.getOrNull()
        }.filterKeys { it != null }.mapKeys { it.key!! }.mapValues { (_, list) ->
            list.map { item ->
                val color = when (item.displayType) {
                    "DEADLINE" -> StatusOverdueText
                    "EVENT" -> StatusProgressText
                    else -> TabSchedule
                }
                // Joins whichever of matter title and location are present: both give "A · B", one
                // gives just that value, and neither gives an empty string that ifEmpty turns into
                // null, so EventCard shows no subtitle line.
                val subtitle = listOfNotNull(item.matterTitle, item.locationText)
                    .joinToString(" · ").ifEmpty { null }
                // Colour comes from displayType, but clickability and done state come from
                // sourceType. A "DEADLINE" source is never clickable, and only a "TASK" with
                // status 2 counts as done. The time keeps its first five characters, so "09:30:00"
                // becomes "09:30", and an empty time becomes null.
                EventData(
                    id = item.id,
                    title = item.title,
                    time = item.dueTime?.takeIf { it.isNotEmpty() }?.take(5),
                    color = color,
                    subtitle = subtitle,
                    clickable = item.sourceType != "DEADLINE",
                    done = item.sourceType == "TASK" && item.status == 2
                )
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Calendar section: weekday header + month grid
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            WeekdayHeader()
            MonthSection(
                month = viewModel.currentMonth,
                today = today,
                selectedDate = selectedDate,
                monthEventSets = monthEventSets,
                onDateClick = { viewModel.selectDate(it) },
                onPrevMonth = { viewModel.prevMonth() },
                onNextMonth = { viewModel.nextMonth() },
            )
        }

        // Selected-date events section (fills remaining space, scrollable, pull-to-refresh)
        SelectedDateEventsSection(
            date = selectedDate,
            list = monthEventSets[selectedDate].orEmpty(),
            loading = viewModel.isLoading,
            onRefresh = { viewModel.load() },
            onEventClick = onEventClick,
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
        )
    }
}

/**
 * The labels start on Sunday, matching the Sunday-first column offset computed in MonthSection.
 */
@Composable
private fun WeekdayHeader() {
    val weekdays = listOf("日", "一", "二", "三", "四", "五", "六")
    Row(modifier = Modifier.fillMaxWidth()) {
        weekdays.forEach { w ->
            Text(
                w,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                fontSize = 12.sp,
                color = TextTertiary,
            )
        }
    }
}

/**
 * Draws the month title with prev/next arrows, then one Row of seven equal-weight cells per week.
 * Only in-month cells get a number, a dot and a click handler.
 */
@Composable
private fun MonthSection(
    month: YearMonth,
    today: LocalDate,
    selectedDate: LocalDate,
    monthEventSets: Map<LocalDate, List<EventData>>,
    onDateClick: (LocalDate) -> Unit,
    onPrevMonth: () -> Unit,
    onNextMonth: () -> Unit,
) {
    // Header: month title + prev/next arrows
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The 40dp box gives a larger touch target than the 24dp icon inside it.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable(onClick = onPrevMonth),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = "上一月",
                modifier = Modifier.size(24.dp),
                tint = TextSecondary,
            )
        }
        Text(
            text = "${month.year}年${month.monthValue}月",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = TextPrimary,
        )
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable(onClick = onNextMonth),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "下一月",
                modifier = Modifier.size(24.dp),
                tint = TextSecondary,
            )
        }
    }

    // Calendar grid: one row per week, weeks start on Sunday
    val firstDayOfMonth = month.atDay(1)
    // DayOfWeek values run Monday=1 to Sunday=7, so % 7 maps Sunday to column 0; a month that
    // starts on Wednesday (3) leaves three blank cells before day 1.
    val startOffset = firstDayOfMonth.dayOfWeek.value % 7
    val daysInMonth = month.lengthOfMonth()
    val totalCells = startOffset + daysInMonth
    // Ceiling division by 7: offset 3 with 31 days gives (34+6)/7 = 5 rows, offset 6 with 31 days
    // needs 6, and offset 0 with 28 days needs exactly 4.
    val rows = (totalCells + 6) / 7

    for (row in 0 until rows) {
        Row(modifier = Modifier.fillMaxWidth()) {
            for (col in 0 until 7) {
                // Converts a grid cell to a day of the month: with offset 3, row 0 col 3 gives 1,
                // and row 0 col 0 gives -2, which fails the range check and stays blank.
                val dayIndexInMonth = row * 7 + col - startOffset + 1
                val isInMonth = dayIndexInMonth in 1..daysInMonth

                // Blank cells still take a weighted 40dp slot so columns line up, and their
                // clickable is disabled.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clickable(
                            enabled = isInMonth,
                            onClick = { if (isInMonth) onDateClick(month.atDay(dayIndexInMonth)) }
                        ),
                    contentAlignment = Alignment.TopCenter
                ) {
                    if (isInMonth) {
                        val date = month.atDay(dayIndexInMonth)
                        val isToday = date == today
                        val isSelected = date == selectedDate
                        // A date with a key but an empty list shows no dot.
                        val hasEvents = monthEventSets[date]?.isNotEmpty() == true

                        // The dot is always drawn, just transparent when there are no events, so
                        // every cell has the same height whether or not it has events.
                        val dotColor = if (hasEvents) TabSchedule else Color.Transparent

                        Column(
                            modifier = Modifier.padding(top = 2.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            // day number circle
                            Box(
                                modifier = Modifier
                                    .size(26.dp)
                                    .then(
                                        if (isSelected) Modifier.clip(CircleShape).background(TabSchedule)
                                        else Modifier
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // Selected beats today: a selected date is white on the filled
                                // circle, and an unselected today uses the accent colour; both are
                                // bold.
                                Text(
                                    text = dayIndexInMonth.toString(),
                                    fontSize = 13.sp,
                                    color = if (isSelected) Color.White else if (isToday) TabSchedule else TextPrimary,
                                    fontWeight = if (isToday || isSelected) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                            // dot under date, visible only if the date has events
                            Box(
                                modifier = Modifier
                                    .padding(top = 1.dp)
                                    .size(5.dp)
                                    .clip(CircleShape)
                                    .background(dotColor)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a heading for the chosen date and, under it, the date's events in a scrollable list
 * wrapped in pull-to-refresh. The list fills the height left by its caller's weight.
 */
@Composable
private fun SelectedDateEventsSection(
    date: LocalDate,
    list: List<EventData>,
    loading: Boolean,
    onRefresh: () -> Unit,
    onEventClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Computed here again rather than passed in, so the heading and the calendar each read the
    // clock separately.
    val today = LocalDate.now()
    // Only yesterday, today and tomorrow get relative labels; any other date shows month, day and
    // the short Chinese weekday name.
    val title = when {
        date == today -> "今天"
        date == today.plusDays(1) -> "明天"
        date == today.minusDays(1) -> "昨天"
        else -> {
            val dayOfWeek = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.CHINESE)
            "${date.monthValue}月${date.dayOfMonth}日 · $dayOfWeek"
        }
    }
    Column(
        modifier = modifier.fillMaxWidth().padding(top = 8.dp),
    ) {
        Text(
            text = title,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            color = TextPrimary
        )
        // weight(1f) makes the refresh area take the rest of this Column after the heading;
        // isRefreshing mirrors the view model's loading flag.
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = onRefresh,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(top = 12.dp),
        ) {
            // The empty message sits inside a LazyColumn so that pull-to-refresh, which reacts to
            // nested scrolling, still has scrollable content to drag.
            if (list.isEmpty()) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item { EmptyState() }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 24.dp),
                ) {
                    // Keys combine a "T" or "D" prefix with the id, so a clickable item and a
                    // non-clickable item with the same id stay distinct. Ids must be unique within
                    // each group, because LazyColumn rejects duplicate keys.
                    items(list.size, key = { (if (list[it].clickable) "T" else "D") + list[it].id }) { index ->
                        ScheduleEventItem(list, index, onEventClick)
                    }
                }
            }
        }
    }
}

/**
 * A fixed 160dp height keeps the message visible in the middle of an otherwise empty list.
 */
@Composable
private fun EmptyState() {
    Box(
        modifier = Modifier.height(160.dp).fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("暂无安排", fontSize = 13.sp, color = TextTertiary)
        }
    }
}

/**
 * Draws one event as a rounded card: a coloured bar and title, an optional subtitle, and the time
 * on the right. A null onClick leaves the card without click handling.
 */
@Composable
fun EventCard(event: EventData, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BgCard, RoundedCornerShape(12.dp))
            .border(1.dp, Separator, RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // The 3dp bar takes the event's type colour from ScheduleScreen.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(1.5.dp))
                        .background(event.color)
                )
                Spacer(Modifier.width(6.dp))
                // A done task is greyed and struck through; the title stays on one line with an
                // ellipsis.
                Text(
                    event.title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = if (event.done) TextTertiary else TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textDecoration = if (event.done) TextDecoration.LineThrough else null,
                )
            }
            // The 9dp start padding equals the 3dp bar plus the 6dp spacer, so the subtitle lines
            // up under the title text.
            event.subtitle?.let {
                Text(it, fontSize = 12.sp, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 9.dp))
            }
        }
        // Shown only when a time exists, kept outside the weighted column so it sits at the card's
        // right edge.
        event.time?.let {
            Text(it, fontSize = 12.sp, color = TextSecondary, modifier = Modifier.padding(start = 8.dp))
        }
    }
}
