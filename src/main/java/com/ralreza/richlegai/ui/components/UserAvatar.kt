/*
 * Shows a circular avatar: a remote image loaded with Coil when a non-blank URL is given, and
 * otherwise fallback text on a Primary circle. The same private fallback fills the empty, loading
 * and error cases, so the placeholder looks the same whether the image never loads, is still
 * arriving or has failed.
 */
package com.ralreza.richlegai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import coil.compose.SubcomposeAsyncImage
import com.ralreza.richlegai.ui.theme.Primary

/**
 * 用户头像 Composable。
 *
 * - imageUrl 为 null/空白：显示兜底文字（Primary 色圆形底）
 * - imageUrl 存在：SubcomposeAsyncImage 异步加载，按 Crop 裁剪填充，loading/error 时兜底显示文字
 *
 * 调用方只需传 URL 字符串，底层加载走单例 ImageLoader。
 */
@Composable
fun UserAvatar(
    imageUrl: String?,
    fallbackText: String,
    size: Dp,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    // Whitespace-only strings such as "  " become null here, so they skip the request and go
    // straight to the fallback.
    val url = imageUrl?.takeIf { it.isNotBlank() }
    if (url == null) {
        FallbackAvatar(text = fallbackText, size = size, fontSize = fontSize, modifier = modifier)
        return
    }
    // Only the fallback is clipped to a circle; the loaded image is drawn square unless the
    // caller's modifier clips it. The loading and error slots get no modifier because they already
    // sit inside the sized image.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier.size(size),
        loading = { FallbackAvatar(text = fallbackText, size = size, fontSize = fontSize) },
        error = { FallbackAvatar(text = fallbackText, size = size, fontSize = fontSize) },
        contentScale = androidx.compose.ui.layout.ContentScale.Crop,
    )
}

@Composable
private fun FallbackAvatar(text: String, size: Dp, fontSize: TextUnit, modifier: Modifier = Modifier) {
    // Clip comes before background so the Primary fill is drawn inside the circle rather than as a
    // square.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(Primary),
        contentAlignment = androidx.compose.ui.Alignment.Center,
    ) {
        // The text is neither scaled nor wrapped to fit, so long text or a large fontSize relative
        // to size is cut off by the circle clip.
        Text(
            text = text,
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
    }
}
