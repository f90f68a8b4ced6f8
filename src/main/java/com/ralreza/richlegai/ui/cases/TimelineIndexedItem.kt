package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralreza.richlegai.model.ActivityLog

@Composable
private fun TimelineIndexedItem(
    scope: LazyItemScope,
    i: Int,
    items: List<Any?>,
    itemsInlined: List<Any?>,
    viewModel: ActivityTimelineViewModel,
) {
    val log = items[i] as ActivityLog
    // The first row has no previous month, so it always gets a header.
    val prevMonth = if (i == 0) null else monthKey((itemsInlined[i - 1] as ActivityLog).occurredAtMillis)
    val curMonth = monthKey(log.occurredAtMillis)

    if (curMonth != prevMonth) {
        MonthHeader(monthLabel(log.occurredAtMillis), i == 0)
    }
    TimelineEntry(
        log,
        (i == itemsInlined.lastIndex) && !viewModel.hasMore,
    )
}
