/*
 * Selects which stage UpdateDialog shows: prompt, download progress, or install.
 */
package com.ralreza.richlegai.ui.update

enum class UpdatePhase {
    Prompt,
    Downloading,
    ReadyToInstall,
}
