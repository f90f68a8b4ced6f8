/*
 * Serializable holder for optional Android and iOS release entries.
 */
package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Defaults let either platform key be absent, leaving it null.
 */
@Serializable
data class AppUpdateManifest(
    val android: AndroidRelease? = null,
    val ios: IosRelease? = null,
)
