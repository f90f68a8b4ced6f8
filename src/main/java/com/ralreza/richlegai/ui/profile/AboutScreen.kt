/*
 * Draws the About page in Jetpack Compose: a 44dp header with a back button, then a centered logo,
 * app name, version label and update-check link, a rounded card with two legal-document rows, and
 * a footer pushed to the bottom of the screen. The screen holds no state of its own. Navigation is
 * left to the caller through the two callbacks, while the update check calls AppUpdateManager
 * directly. LinkRow draws each card row, and appVersion supplies the version text.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowRight
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralreza.richlegai.data.update.AppUpdateManager
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.Separator
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary
import com.ralreza.richlegai.ui.theme.TextTertiary

/**
 * The caller owns navigation: onBack is handed unchanged to the header's icon button, and
 * onNavigateToLegal receives a display title plus an HTML file name, for example ("隐私政策",
 * "privacy_policy.html").
 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onNavigateToLegal: (title: String, doc: String) -> Unit
) {
    // The background is applied before the status-bar inset padding, so the page color also fills
    // the area behind the system bar while the content starts below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgPage)
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    tint = TextPrimary,
                    modifier = Modifier.size(22.dp)
                )
            }
            Text("关于", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(40.dp))
            // spacedBy(14.dp) places equal 14dp gaps between the logo, name, version and update
            // link without a spacer between each pair.
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Primary),
                    contentAlignment = Alignment.Center
                ) {
                    Text("⚖", color = Color.White, fontSize = 36.sp)
                }
                Text(
                    "律师助理",
                    color = TextPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "版本 ${appVersion()}",
                    color = TextTertiary,
                    fontSize = 14.sp
                )
                // The text itself is the tap target. Each tap calls AppUpdateManager.check with
                // true, and nothing here debounces taps or shows progress, so repeated taps make
                // repeated calls.
                Text(
                    text = "检查更新",
                    color = Primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable {
                        AppUpdateManager.check(true)
                    }
                )
            }

            Spacer(Modifier.height(32.dp))

            // The 20dp padding comes before clip and background, so the card is inset from both
            // screen edges. Clip comes before background, so the card color stays inside the 12dp
            // rounded corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(BgCard)
            ) {
                LinkRow("用户协议") { onNavigateToLegal("用户协议", "user_agreement.html") }
                // The divider starts 16dp in, which matches LinkRow's horizontal padding, so it
                // lines up with the row titles.
                HorizontalDivider(modifier = Modifier.padding(start = 16.dp), color = Separator)
                LinkRow("隐私政策") { onNavigateToLegal("隐私政策", "privacy_policy.html") }
            }

            // weight(1f) works here because the parent Column fills the screen. The spacer takes
            // all leftover height and pushes the footer to the bottom, and it shrinks toward zero
            // when there is little space.
            Spacer(Modifier.weight(1f))

            // The 40dp bottom padding keeps the footer lines off the screen edge, and they are
            // spaced 6dp apart.
            Column(
                modifier = Modifier.padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "RICH = ( LEGAL + LOGIC ) × AI",
                    color = Primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    "律师助理（RICHLEGAI）",
                    color = TextSecondary,
                    fontSize = 13.sp
                )
                Text(
                    "contact@support.example",
                    color = TextTertiary,
                    fontSize = 12.sp
                )
                Text(
                    "陕ICP备15010347号-9A",
                    color = TextTertiary,
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * Draws one 48dp row with the title at the start and a trailing arrow at the end, because
 * SpaceBetween pushes the two children apart.
 */
@Composable
private fun LinkRow(title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the ripple and hit area cover the full row width,
    // including the 16dp side insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = TextPrimary, fontSize = 16.sp)
        // The arrow is decorative and gets no content description, because the title text already
        // labels the row.
        Icon(
            Icons.AutoMirrored.Filled.ArrowRight,
            contentDescription = null,
            tint = TextTertiary,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Returns a fixed literal instead of reading it at runtime, so the version shown changes only when
 * this string is edited.
 */
private fun appVersion(): String = "1.0.0 (9)"
