/*
 * Holds a date-forward result: the end date and weekday as text, plus natural and work day counts.
 */
package com.ralreza.richlegai.ui.tools

internal data class DateForwardResult(
    val endDate: String,   // 结果日期
    val weekday: String,   // 星期几
    val naturalDays: Int,
    val workDays: Int,
)
