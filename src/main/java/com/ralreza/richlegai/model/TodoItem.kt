/*
 * Holds one to-do entry, optionally linked to a matter and a location, as an immutable record that
 * kotlinx.serialization can encode and decode.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds even when keys are missing, and any absent
 * key takes the value shown here.
 */
@Serializable
data class TodoItem(
    val id: Long = 0,
    val title: String = "",
    val description: String? = null,
    val dueDate: String? = null,
    val status: Int = 0,
    val priority: String? = null,
    val origin: String? = null,
    val matterId: Long? = null,
    val matterTitle: String? = null,
    val dueTime: String? = null,
    val locationText: String? = null,
    val locationRegionCode: String? = null,
    val remindMinutesBefore: Int? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null
)
