package com.ralreza.richlegai.data.network

import kotlinx.coroutines.flow.MutableSharedFlow

/** Process-wide signal that the session must be logged out. */
object SessionEvents {
    /**
     * The spare slot lets tryEmit succeed while a collector is busy. Signals sent with no
     * collector are lost.
     */
    val forceLogout = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
