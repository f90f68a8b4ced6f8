/*
 * Lists the two actions, PREVIEW and SHARE, that callers choose between.
 */
package com.ralreza.richlegai.ui.cases

enum class OriginalAction { PREVIEW, SHARE }
