/*
 * Shows an agency status code as a small pill-shaped label. The raw code is turned into a display
 * label and one of four color groups, and the group supplies the background and text colors from
 * the theme. Null or unrecognized codes use a fallback label in the archived colors.
 */
package com.ralreza.richlegai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.StatusArchivedBg
import com.ralreza.richlegai.ui.theme.StatusArchivedText
import com.ralreza.richlegai.ui.theme.StatusDoneBg
import com.ralreza.richlegai.ui.theme.StatusDoneText
import com.ralreza.richlegai.ui.theme.StatusPendingBg
import com.ralreza.richlegai.ui.theme.StatusPendingText
import com.ralreza.richlegai.ui.theme.StatusProgressBg
import com.ralreza.richlegai.ui.theme.StatusProgressText

@Composable
fun AgencyStatusBadge(rawValue: String?, modifier: Modifier = Modifier) {
    val style = rawValue.agencyStatusStyle()
    // Because background comes before padding in the modifier chain, the color fills the padded
    // area too. A 100.dp corner radius is larger than half the pill's height, so both ends come
    // out fully rounded.
    Text(
        text = style.label,
        color = style.group.fg,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = modifier
            .background(
                color = style.group.bg,
                shape = RoundedCornerShape(100.dp),
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/**
 * Matching is exact and case-sensitive, so null or a code like "concluded" goes to the else
 * branch. Several codes share one group, so a color alone does not identify a status.
 */
private fun String?.agencyStatusStyle(): AgencyStatusStyle = when (this) {
    "CONSULTATION" -> AgencyStatusStyle("洽谈中", AgencyStatusGroup.PROGRESS)
    "CONTRACTING" -> AgencyStatusStyle("待签约", AgencyStatusGroup.PROGRESS)
    "REPRESENTING" -> AgencyStatusStyle("代理中", AgencyStatusGroup.DONE)
    "CONFLICT_CHECK" -> AgencyStatusStyle("利冲核查", AgencyStatusGroup.PROGRESS)
    "PENDING_RENEWAL" -> AgencyStatusStyle("待续签", AgencyStatusGroup.PENDING)
    "CONCLUDED" -> AgencyStatusStyle("已结", AgencyStatusGroup.ARCHIVED)
    "TERMINATED" -> AgencyStatusStyle("已解约", AgencyStatusGroup.ARCHIVED)
    "SUSPENDED" -> AgencyStatusStyle("已暂停", AgencyStatusGroup.PENDING)
    else -> AgencyStatusStyle("未委托", AgencyStatusGroup.ARCHIVED)
}

/**
 * Each group pairs a background color with the text color drawn on top of it.
 */
private enum class AgencyStatusGroup(val bg: Color, val fg: Color) {
    PROGRESS(StatusProgressBg, StatusProgressText),
    DONE(StatusDoneBg, StatusDoneText),
    PENDING(StatusPendingBg, StatusPendingText),
    ARCHIVED(StatusArchivedBg, StatusArchivedText),
}

private data class AgencyStatusStyle(val label: String, val group: AgencyStatusGroup)
