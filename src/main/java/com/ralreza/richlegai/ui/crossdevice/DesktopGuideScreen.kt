/*
 * Builds a guide screen with a fixed top bar and a scrolling body. The body holds a drawn device
 * illustration and three labelled cards, and the last card shows an address whose full https form
 * can be copied to the clipboard. DesktopGuideScreen lays out the page and composes SectionLabel,
 * GuideCard and DeviceDiagram. Two card bodies and the back icon come from lambdas held in
 * ComposableSingletonsDesktopGuideScreen. DeviceDiagram draws in a 240 by 150 design space that is
 * scaled to the canvas width.
 */
package com.ralreza.richlegai.ui.crossdevice

import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralreza.richlegai.ui.theme.BgCard
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.PrimaryLight
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.theme.TextSecondary

/**
 * This is the shown text. DOWNLOAD_URL_FULL is built from it, so the shown text and the copied
 * text cannot drift apart.
 */
private const val DOWNLOAD_URL_DISPLAY = "desktop-app.example/download"

/**
 * This is the value placed on the clipboard, so a paste yields the address with its https scheme.
 */
private const val DOWNLOAD_URL_FULL = "https://$DOWNLOAD_URL_DISPLAY"

/**
 * 桌面客户端引导页：重活交给桌面端 / 手机上继续 / 官网下载页。
 */
@Composable
fun DesktopGuideScreen(onBack: () -> Unit) {
    // Both are read during composition because the click lambda below runs outside composition and
    // cannot read CompositionLocals; the copy button captures them.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Status bar insets are applied on the outer column, so both the top bar and the scrolling
    // body start below the status bar.
    Column(
        modifier = Modifier.fillMaxSize().background(BgPage).windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // onBack is passed straight through, and this screen does no navigation of its own.
            IconButton(onClick = onBack, content = ComposableSingletonsDesktopGuideScreen.backIconLambda)
            Text(text = "桌面客户端", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        // Only this inner column scrolls, so the 44 dp bar above stays in place. Because
        // verticalScroll comes before padding, the 20 dp side padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(4.dp))
            // hero
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(BgCard)
                    .padding(start = 20.dp, top = 26.dp, end = 20.dp, bottom = 22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                DeviceDiagram()
                Spacer(Modifier.height(14.dp))
                Text(
                    text = "桌面端与手机版协同工作，数据实时互通",
                    color = TextSecondary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp,
                )
            }
            // 区块 1：重活交给桌面
            SectionLabel("重活交给桌面端")
            // GuideCard adds only the width, the rounded clip and the background, and the rows
            // come from the lambda passed in.
            GuideCard(ComposableSingletonsDesktopGuideScreen.checkRowsLambda)
            // 区块 2：回到手机继续
            SectionLabel("手机上继续")
            GuideCard(ComposableSingletonsDesktopGuideScreen.onPhoneTextLambda)
            // 区块 3：下载地址
            SectionLabel("官网下载页")
            // This card body is written inline because it uses the clipboard and context captured
            // above.
            GuideCard {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // weight(1f) gives the address whatever width the button leaves, and maxLines
                    // = 1 keeps it on one line so the button keeps its size on narrow screens.
                    Text(
                        text = DOWNLOAD_URL_DISPLAY,
                        color = TextPrimary,
                        fontSize = 15.sp,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                    )
                    // clip comes before background and clickable, so both the fill and the ripple
                    // follow the 9 dp corners. Padding placed after clickable makes the padded
                    // area part of the touch target.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(9.dp))
                            .background(PrimaryLight)
                            .clickable {
                                // This copies DOWNLOAD_URL_FULL, not the shorter displayed text.
                                clipboard.setText(AnnotatedString(DOWNLOAD_URL_FULL))
                                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
                            }
                            .padding(horizontal = 16.dp, vertical = 9.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(text = "复制", color = Primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // The 20 dp top padding makes the gap between a card and the next label, since cards have no
    // outer margin.
    Text(
        text = text,
        color = TextSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(start = 4.dp, top = 20.dp, bottom = 8.dp),
    )
}

@Composable
private fun GuideCard(content: @Composable () -> Unit) {
    // The card adds no inner padding, so each content lambda sets its own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(BgCard),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

@Composable
internal fun CheckRow(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 22 dp box is clipped with an 11 dp radius, half its side, so the badge is a circle.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(PrimaryLight),
            contentAlignment = Alignment.Center,
        ) {
            // With a null contentDescription, accessibility services read only the row's text.
            Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = Primary)
        }
        Text(text = text, color = TextPrimary, fontSize = 16.sp)
    }
}

/**
 * 设备连线插画：平板 →（连线）→ 手机，按 240×150 的坐标等比缩放。
 */
@Composable
private fun DeviceDiagram() {
    Canvas(modifier = Modifier.width(240.dp).height(150.dp)) {
        // k converts design units to pixels. For example, at density 3 the canvas is 720 px wide,
        // so k is 3 and the 128-unit tablet body is drawn 384 px wide; the stroke width scales
        // with it.
        val k = size.width / 240f
        val stroke = Stroke(width = 2f * k)
        // This helper scales position, size and corner radius by k and then draws one rounded
        // rectangle, so each call passes design-space numbers.
        fun r(x: Float, y: Float, w: Float, h: Float, ro: Float, color: Color, style: DrawStyle) =
            drawRoundRect(color, Offset(x * k, y * k), Size(w * k, h * k), CornerRadius(ro * k, ro * k), style = style)
        // 平板
        r(8f, 24f, 128f, 82f, 7f, PrimaryLight, Fill)
        // The same rectangle is drawn again as an outline after its fill. Drawing the fill last
        // would cover the inner half of the border.
        r(8f, 24f, 128f, 82f, 7f, Primary, stroke)
        // These bars fade from alpha 0.45 to 0.225 going down the tablet. Each corner radius is
        // half the bar height, so the ends are fully round.
        r(20f, 36f, 72f, 6f, 3f, Primary.copy(alpha = 0.45f), Fill)
        r(20f, 50f, 104f, 4.5f, 2.25f, Primary.copy(alpha = 0.315f), Fill)
        r(20f, 61f, 90f, 4.5f, 2.25f, Primary.copy(alpha = 0.315f), Fill)
        r(20f, 72f, 104f, 4.5f, 2.25f, Primary.copy(alpha = 0.225f), Fill)
        r(20f, 83f, 60f, 4.5f, 2.25f, Primary.copy(alpha = 0.225f), Fill)
        // 平板支架
        val stand = Path().apply {
            moveTo(58f * k, 106f * k)
            lineTo(58f * k, 115f * k)
            lineTo(86f * k, 115f * k)
            lineTo(86f * k, 106f * k)
        }
        drawPath(stand, Primary, style = stroke)
        // The base starts at y 115, where the neck ends, and spans x 46 to 98, sharing the neck's
        // centre at x 72.
        r(46f, 115f, 52f, 5f, 2.5f, Primary, Fill)
        // 连线
        drawCircle(Primary, radius = 2.6f * k, center = Offset(150f * k, 66f * k))
        drawCircle(Primary.copy(alpha = 0.6f), radius = 2.6f * k, center = Offset(162f * k, 66f * k))
        drawCircle(Primary.copy(alpha = 0.3f), radius = 2.6f * k, center = Offset(174f * k, 66f * k))
        // 手机
        r(182f, 40f, 50f, 92f, 11f, BgCard, Fill)
        r(182f, 40f, 50f, 92f, 11f, Primary, stroke)
        r(200f, 46f, 14f, 3f, 1.5f, Primary.copy(alpha = 0.45f), Fill)
        r(190f, 58f, 34f, 5f, 2.5f, Primary.copy(alpha = 0.3375f), Fill)
        r(190f, 69f, 26f, 5f, 2.5f, Primary.copy(alpha = 0.2475f), Fill)
        r(190f, 80f, 34f, 5f, 2.5f, Primary.copy(alpha = 0.2475f), Fill)
        // The dot is centred at x 196, y 117 and sits below the phone's last bar, which ends at y
        // 85.
        drawCircle(Primary.copy(alpha = 0.85f), radius = 4f * k, center = Offset(196f * k, 117f * k))
    }
}
