/*
 * Serializable activity entry that derives a timestamp and a display label from its optional
 * fields.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityLog(
    val id: Long = 0,
    val matterId: Long? = null,
    val matterTitle: String? = null,
    val activityType: String? = null,
    val summary: String? = null,
    val refType: String? = null,
    val refId: Long? = null,
    val actorType: String? = null,
    val foldCount: Int? = null,
    val lastOccurredAt: Long? = null,
    val createTime: Long? = null
) {
    /**
     * Falls back to createTime; null only when both are null.
     */
    val occurredAtMillis: Long?
        get() = lastOccurredAt ?: createTime

    val displayText: String
        get() {
            val baseText = summary ?: "案件动态"
            val count = foldCount ?: 0
            // A null, zero or one count shows the bare text; foldCount 3 gives "summary ×3".
            return if (count > 1) "$baseText ×$count" else baseText
        }
}
