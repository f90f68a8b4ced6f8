/*
 * One titled, tinted group of matter parties, built by matterSegments.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.model.MatterParty

data class PartySegment(val title: String, val tint: Color, val members: List<MatterParty>)
