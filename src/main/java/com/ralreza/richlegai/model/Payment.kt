/*
 * A serializable payment record where id defaults to 0 and every other field defaults to null when
 * omitted.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

@Serializable
data class Payment(
    val id: Long = 0,
    val engagementId: Long? = null,
    val amount: Int? = null,
    val paymentMethod: String? = null,
    val paymentDate: String? = null,
    val payerName: String? = null,
    val remark: String? = null,
    val createTime: String? = null
)
