package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any is missing.
 */
@Serializable
data class ReminderRecord(
    val todoId: Long,
    val title: String,
    val body: String,
    val fireAtMillis: Long
)
