/*
 * Holds one reusable back-arrow icon for the reset password screen, tinted TextPrimary and given
 * "返回" as its accessibility description.
 */
package com.ralreza.richlegai.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralreza.richlegai.ui.theme.TextPrimary

internal val resetPasswordBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = TextPrimary) }
