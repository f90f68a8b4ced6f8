package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/** Matter together with its tab payloads and tab counts. */
@Serializable
data class MatterDetailBootstrap(
    val matter: Matter? = null,
    val proceedings: List<ProceedingBrief> = emptyList(),
    val engagements: List<Engagement> = emptyList(),
    val parties: List<MatterParty> = emptyList(),
    val tabCounts: MatterTabCounts? = null,
)
