package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * One message of the notification centre. type is "ACTION" (needs the user to act) or "INFO".
 */
@Serializable
data class NotificationItem(
    val id: Long = 0,
    val type: String = "INFO",
    val title: String = "",
    val content: String? = null,
    val time: String? = null,
    val isRead: Boolean = false,
)
