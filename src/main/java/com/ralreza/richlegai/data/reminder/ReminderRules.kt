package com.ralreza.richlegai.data.reminder

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

object ReminderRules {
    fun fireAtMillis(
        dueDate: String?,
        dueTime: String?,
        remindMinutesBefore: Int?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Long? {
        // A date without a time, or a time without a date, gives no fire time.
        if (dueDate.isNullOrBlank() || dueTime.isNullOrBlank()) return null
        // Any parse failure returns null rather than throwing.
        return runCatching {
            // Only the first ten characters are parsed, so anything after the ISO date is ignored.
            val date = LocalDate.parse(dueDate.take(10))
            // "HH:mm" gets seconds appended so it parses like "HH:mm:ss"
            val time = dueTime.take(8).let { if (it.length == 5) "$it:00" else it }
                .let { LocalTime.parse(it) }
            // A null lead fires at the due time; due 09:30 with 15 fires at 09:15.
            val minutes = remindMinutesBefore ?: 0
            LocalDateTime.of(date, time)
                .minusMinutes(minutes.toLong())
                .atZone(zone)
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
    }

    fun shouldRemind(
        status: Int,
        dueDate: String?,
        dueTime: String?,
        remindMinutesBefore: Int?,
        nowMillis: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Boolean {
        if (status != 0 && status != 1) return false
        val fireAt = fireAtMillis(dueDate, dueTime, remindMinutesBefore, zone) ?: return false
        // A fire time equal to now counts as past.
        return fireAt > nowMillis
    }
}
