package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Standard `{code, data, msg}` response envelope.
 * [code] == 0 means success.
 */
@Serializable
data class ApiResponse<T>(
    val code: Int = 0,
    val data: T? = null,
    val msg: String? = null,
) {
    /**
     * A missing code field defaults to 0, so it counts as success.
     */
    val isSuccess: Boolean get() = code == 0
}
