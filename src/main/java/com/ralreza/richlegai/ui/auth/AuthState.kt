package com.ralreza.richlegai.ui.auth

/** Where the session stands: still checking, signed in, or signed out. */
sealed interface AuthState {
    data object Loading : AuthState
    data object Authenticated : AuthState
    data object Unauthenticated : AuthState
}
