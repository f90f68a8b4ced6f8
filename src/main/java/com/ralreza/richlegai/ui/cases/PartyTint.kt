package com.ralreza.richlegai.ui.cases

import androidx.compose.ui.graphics.Color
import com.ralreza.richlegai.ui.theme.TextTertiary

/** 侧别 → 语义色：我方=主色、对方=次级、第三人=案件 Tab 橙；无侧别时取三级文字色。 */
internal val PartyListViewModel.partyTint: (Long?) -> Color
    get() = { partyId -> partyId?.let { sideByPartyId[it] }?.tint ?: TextTertiary }
