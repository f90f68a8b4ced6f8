/*
 * Holds a dated entry with optional time, matter link, location and note as a serializable value.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding fills absent keys instead of failing.
 */
@Serializable
data class ScheduleEvent(
    val id: Long = 0,
    val title: String = "",
    val date: String = "",
    val time: String? = null,
    val isAllDay: Boolean = true,
    val matterId: Long? = null,
    val matterTitle: String? = null,
    val location: String? = null,
    val note: String? = null,
    val type: String? = null
)
