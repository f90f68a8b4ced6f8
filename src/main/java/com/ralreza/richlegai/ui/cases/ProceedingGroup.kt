/*
 * Parties of one proceeding, keyed by its id, with a type-label title.
 */
package com.ralreza.richlegai.ui.cases

import com.ralreza.richlegai.model.ProceedingParty

data class ProceedingGroup(val proceedingId: Long, val title: String, val members: List<ProceedingParty>)
