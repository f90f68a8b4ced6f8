package com.ralreza.richlegai.model

import kotlinx.serialization.Serializable

/**
 * Information about the latest Android release.
 */
@Serializable
data class AndroidRelease(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkUrl: String,
    val releaseNotes: String = "",
    val minSupportedVersionCode: Int = 0,
)
