/*
 * Draws one tappable list entry made of a tinted glyph tile, a title, an optional count and a
 * trailing arrow, with an optional indented divider below it. The count shows as a pill with a
 * leading dot only when the badge flag is on and the count is above zero. Otherwise it shows as
 * plain gray text, and a null count hides it. The row and the divider are emitted as sibling
 * nodes, so the caller's layout decides how they stack.
 */
package com.ralreza.richlegai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.StatusOverdueBg
import com.ralreza.richlegai.ui.theme.StatusOverdueText
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * The glyph is drawn as text, so any short string fits the tile. The color tints the glyph and, at
 * 12% alpha, the tile behind it.
 */
@Composable
fun SectionEntryRow(
    glyph: String,
    color: Color,
    title: String,
    count: Int?,
    showBadge: Boolean = false,
    showDivider: Boolean = true,
    onClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(
                    color = color.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(8.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = glyph,
                color = color,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = title,
            color = TextPrimary,
            fontSize = 15.sp,
        )
        // This weighted spacer takes all leftover width, which pushes the count and the arrow to
        // the trailing edge.
        Spacer(modifier = Modifier.weight(1f))

        // Null is treated as zero, so the dot never appears without a count. For example, count 3
        // with the badge on gives a dot and then a "3" pill, while count 0 gives a plain "0" and
        // no dot.
        if (showBadge && (count ?: 0) > 0) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        color = StatusOverdueText,
                        shape = CircleShape,
                    ),
            )
            Spacer(modifier = Modifier.width(6.dp))
        }

        if (count != null) {
            // This uses the same test as the dot above, so the dot and the pill always appear
            // together.
            if (showBadge && count > 0) {
                Text(
                    text = "$count",
                    modifier = Modifier
                        .background(
                            color = StatusOverdueBg,
                            shape = RoundedCornerShape(100.dp),
                        )
                        .padding(horizontal = 7.dp, vertical = 1.dp),
                    color = StatusOverdueText,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                Text(
                    text = "$count",
                    color = TextTertiary,
                    fontSize = 14.sp,
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
        }

        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextTertiary,
        )
    }
    if (showDivider) {
        // The 16dp start inset matches the row's horizontal padding, so the line begins under the
        // glyph tile's left edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            color = Separator,
        )
    }
}
