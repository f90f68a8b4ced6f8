/*
 * Holds one calendar entry as a kotlinx-serializable value where every field has a default, and
 * derives a display category from its source and task type.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarItem(
    val id: Long = 0,
    val title: String = "",
    val date: String = "",
    val dueTime: String? = null,
    val description: String? = null,
    val sourceType: String? = null,
    val taskType: String? = null,
    val matterId: Long? = null,
    val matterTitle: String? = null,
    val locationText: String? = null,
    val status: Int? = null
) {
    val displayType: String
        get() = when {
            sourceType == "DEADLINE" -> "DEADLINE"
            taskType == "CALENDAR_EVENT" -> "EVENT"
            else -> "TODO"
        }
}
