/*
 * Renders items[index] as an EventCard in a lazy list, so index must be within items. A clickable
 * event gets a handler that reports its id, and any other event gets null.
 */
package com.ralreza.richlegai.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ScheduleEventItem(
        items: List<EventData>,
        index: Int,
        onEventClick: (Long) -> Unit
) {
    val item = items[index]

    EventCard(
            event = item,
            onClick =
                    if (item.clickable) {
                        { onEventClick(item.id) }
                    } else {
                        null
                    }
    )
}
