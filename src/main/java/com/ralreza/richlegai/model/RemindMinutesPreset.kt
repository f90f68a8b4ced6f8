/*
 * Fixed reminder lead times in minutes with Chinese labels, and lookups from a stored minute
 * count.
 */
package com.ralreza.richlegai.model

enum class RemindMinutesPreset(val minutes: Int, val label: String) {
    FIVE_MIN(5, "提前 5 分钟"),
    FIFTEEN_MIN(15, "提前 15 分钟"),
    THIRTY_MIN(30, "提前 30 分钟"),
    ONE_HOUR(60, "提前 1 小时"),
    TWO_HOURS(120, "提前 2 小时"),
    ONE_DAY(1440, "提前 1 天"),
    TWO_DAYS(2880, "提前 2 天");

    companion object {
        val DEFAULT = FIFTEEN_MIN

        /**
         * Null or unmatched minutes, such as 45, fall back to FIFTEEN_MIN.
         */
        fun fromMinutes(minutes: Int?): RemindMinutesPreset =
            entries.firstOrNull { it.minutes == minutes } ?: DEFAULT

        /**
         * Unlike fromMinutes, a null or unmatched value gives null.
         */
        fun labelFor(minutes: Int?): String? =
            minutes?.let { value -> entries.firstOrNull { it.minutes == value }?.label }
    }
}
