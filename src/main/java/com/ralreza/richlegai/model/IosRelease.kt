package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * iOS release information.
 *
 * All fields are nullable and default to null.
 */
@Serializable
data class IosRelease(
    val latestVersionName: String? = null,
    val minSupportedVersionName: String? = null,
    val appStoreUrl: String? = null,
)
