/*
 * Holds three counts for a date span: natural days, work days and weekend days.
 */
package com.ralreza.richlegai.ui.tools

internal data class DaysBetweenResult(
    val naturalDays: Int,
    val workDays: Int,
    val weekendDays: Int,
)
