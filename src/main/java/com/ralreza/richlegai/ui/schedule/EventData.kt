/*
 * Display record for one schedule entry; clickable controls whether its card receives a click
 * handler.
 */
package com.ralreza.richlegai.ui.schedule

import androidx.compose.ui.graphics.Color

data class EventData(
        val id: Long,
        val title: String,
        val time: String?,
        val color: Color,
        val subtitle: String?,
        val clickable: Boolean,
        val done: Boolean = false
)
