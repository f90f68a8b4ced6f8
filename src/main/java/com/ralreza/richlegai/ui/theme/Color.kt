/*
 * Fixed ARGB colors for a light palette: page and card neutrals, text shades, background and text
 * pairs for status badges, tab icon tints and one brand green.
 */
package com.ralreza.richlegai.ui.theme

import androidx.compose.ui.graphics.Color

val BgPage = Color(0xFFF2F2F7)
val BgCard = Color(0xFFFFFFFF)
val BgElevated = Color(0xFFF6F8FA)

val Primary = Color(0xFF0969DA)
val PrimaryLight = Color(0xFFDDF4FF)
val TextPrimary = Color(0xFF1C1C1E)
val TextSecondary = Color(0xFF636366)
val TextTertiary = Color(0xFF8E8E93)
val Separator = Color(0xFFE5E5EA)

// 状态色
val StatusProgressBg = Color(0xFFDDF4FF)
/**
 * Same value as Primary. Each status pair below puts a darker text color over a pale background.
 */
val StatusProgressText = Color(0xFF0969DA)
val StatusDoneBg = Color(0xFFDAFBE1)
val StatusDoneText = Color(0xFF1A7F37)
val StatusPendingBg = Color(0xFFFFF8C5)
val StatusPendingText = Color(0xFF9A6700)
val StatusOverdueBg = Color(0xFFFFEBE9)
val StatusOverdueText = Color(0xFFCF222E)
/**
 * The archived pair reuses the BgElevated and TextSecondary values.
 */
val StatusArchivedBg = Color(0xFFF6F8FA)
val StatusArchivedText = Color(0xFF636366)

// Tab bar 图标色
val TabTodo = Color(0xFF0969DA)
val TabSchedule = Color(0xFFE05C2F)
val TabCases = Color(0xFF8250DF)
val TabTools = Color(0xFF57606A)
val TabInactive = Color(0xFF8E8E93)

// 微信绿
val WechatGreen = Color(0xFF07C160)
