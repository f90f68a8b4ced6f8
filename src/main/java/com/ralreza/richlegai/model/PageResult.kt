/*
 * Serializable page of T items plus a count, both defaulting empty.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class PageResult<T>(
    val total: Long = 0, val list: List<T> = emptyList()
)
