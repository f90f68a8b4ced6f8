/*
 * Wraps content in MaterialTheme, using the shared palette constants mapped onto Material 3 color
 * roles together with AppTypography.
 */
package com.ralreza.richlegai.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep the lightColorScheme defaults, and both outline roles use the same
 * Separator value.
 */
private val AppColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = PrimaryLight,
    onPrimaryContainer = Primary,
    background = BgPage,
    onBackground = TextPrimary,
    surface = BgCard,
    onSurface = TextPrimary,
    surfaceVariant = BgElevated,
    onSurfaceVariant = TextSecondary,
    outline = Separator,
    outlineVariant = Separator,
)

@Composable
fun RichLegaiTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = AppTypography,
        content = content,
    )
}
