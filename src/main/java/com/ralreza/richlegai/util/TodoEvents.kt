package com.ralreza.richlegai.util

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Process-wide signal that todos were created, edited, completed, reopened or deleted. */
object TodoEvents {
    /**
     * The spare slot lets notifyChanged succeed while a collector is busy. Signals sent with no
     * collector are lost.
     */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changes: SharedFlow<Unit> = _changes

    fun notifyChanged() {
        // The Boolean result is ignored; if the spare slot is already full, a pending signal
        // already covers this change.
        _changes.tryEmit(Unit)
    }
}
