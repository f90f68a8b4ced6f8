/*
 * Draws rounded placeholder blocks for loading states, with one fixed-size variant and one
 * height-only variant. Each call creates its own infinite transition, so every block keeps its own
 * clock. The animated alpha is read during composition, so each animation frame recomposes the
 * block with a new Separator tint.
 */
package com.ralreza.richlegai.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralreza.richlegai.ui.theme.Separator

/**
 * 骨架屏占位块。带 0.4→0.9 透明度脉动，背景 -> Separator 色。
 *
 * 不用 shimmer 高光扫光，仅靠静默脉动传达"加载中"。
 */
@Composable
fun SkeletonBlock(width: Dp, height: Dp, radius: Dp = 6.dp, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // tween(800) with Reverse makes one full 0.4 to 0.9 to 0.4 cycle take 1600 ms, and the alpha
    // never leaves that range.
    val alphaAnim = transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(animation = tween(800), repeatMode = RepeatMode.Reverse),
        label = "skeleton_alpha",
    )
    // The caller's modifier comes first in the chain, so any size the caller sets there constrains
    // the width and height applied after it.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(color = Separator.copy(alpha = alphaAnim.value), shape = androidx.compose.foundation.shape.RoundedCornerShape(radius)),
    )
}

/** 只定高度的骨架屏块（如 ListItem 单条），宽度由容器决定 */
@Composable
fun SkeletonBlockFill(height: Dp, radius: Dp = 6.dp, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    val alphaAnim = transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(animation = tween(800), repeatMode = RepeatMode.Reverse),
        label = "skeleton_alpha",
    )
    // With no width modifier and no content, the Box takes the parent's minimum width, which is
    // zero in many layouts, unless the caller passes fillMaxWidth or a width.
    Box(
        modifier = modifier
            .height(height)
            .background(color = Separator.copy(alpha = alphaAnim.value), shape = androidx.compose.foundation.shape.RoundedCornerShape(radius)),
    )
}
