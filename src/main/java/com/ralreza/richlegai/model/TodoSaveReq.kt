/*
 * Holds a to-do save request for kotlinx.serialization; every field is nullable with a null
 * default, so any subset may be supplied.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Missing keys decode as null, and nothing here validates the date, time or priority strings.
 */
@Serializable
data class TodoSaveReq(
    val id: Long? = null,
    val title: String? = null,
    val matterId: Long? = null,
    val dueDate: String? = null,
    val dueTime: String? = null,
    val priority: String? = null,
    val remark: String? = null,
    val taskType: String? = null,
    val locationText: String? = null,
    val locationRegionCode: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val remindMinutesBefore: Int? = null
)
