package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Matter party links parties to a matter.
 */
@Serializable
data class MatterParty(
    val id: Long = 0,
    val matterId: Long? = null,
    val partyId: Long? = null,
    val partyType: String? = null,
    val name: String? = null,
    val idNumber: String? = null,
    val uscc: String? = null,
    val role: String? = null,
    val isPrimary: Boolean = false,
    val createTime: Long? = null,
) {
    /** Display role label. */
    val roleLabel: String
        get() = when (role) {
            "PLAINTIFF" -> "原告"
            "DEFENDANT" -> "被告"
            "THIRD_PARTY" -> "第三人"
            else -> role ?: "当事人"
        }
}
