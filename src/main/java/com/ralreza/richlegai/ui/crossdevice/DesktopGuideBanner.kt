/*
 * Draws a rounded card that points the user to the desktop client. A tap anywhere on the card
 * calls onOpenDesktopGuide, and the close icon calls onDismiss. The banner holds no state, so it
 * stays visible until the caller stops composing it.
 */
package com.ralreza.richlegai.ui.crossdevice

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * 空待办页底部的桌面端引导条：点击打开桌面端引导页，× 关闭（关闭态由调用方记住）。
 */
@Composable
fun DesktopGuideBanner(onOpenDesktopGuide: () -> Unit, onDismiss: () -> Unit) {
    // clip comes before background and clickable so both the fill and the tap ripple keep the
    // 12.dp corners. The end padding is only 4.dp because the IconButton supplies its own touch
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(BgCard)
            .clickable(onClick = onOpenDesktopGuide)
            .padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text every bit of width the close button does not use, which pushes
        // the button to the right edge.
        Column(Modifier.weight(1f)) {
            Text("在电脑上处理案卷更高效", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text("了解桌面客户端 ›", color = Primary, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        }
        // The IconButton consumes its own tap, so pressing close runs only onDismiss and not the
        // card's onOpenDesktopGuide.
        IconButton(onClick = onDismiss) {
            Icon(Icons.Filled.Close, contentDescription = "关闭", tint = TextTertiary, modifier = Modifier.size(18.dp))
        }
    }
}
