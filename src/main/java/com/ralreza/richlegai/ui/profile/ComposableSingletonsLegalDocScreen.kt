/*
 * Keeps the back-arrow icon for the legal-document screen as one shared lambda, created through
 * composableLambdaInstance. It is stored as a Function2 of Composer and Int, so callers supply the
 * Composer and an Int themselves.
 */
package com.ralreza.richlegai.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.ralreza.richlegai.ui.theme.TextPrimary

internal object ComposableSingletonsLegalDocScreen {
    // Back arrow icon of the top bar
    internal val backIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -2109158547,
            false,
            @Composable {
                // Same icon, description and tint as the delete-account screen's back icon.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = TextPrimary,
                )
            },
        ) as Function2<Composer, Int, Unit>
}
