package com.ralreza.richlegai.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.ralreza.richlegai.data.push.PushNavigation
import com.ralreza.richlegai.ui.auth.AuthState
import com.ralreza.richlegai.ui.auth.AuthViewModel

@Composable
fun AppNavigation(viewModel: AuthViewModel) {
    // Each auth state swaps the whole subtree, so signing out discards the main back stack.
    AnimatedContent(
        targetState = viewModel.authState,
        label = "auth_transition"
    ) { state ->
        when (state) {
            is AuthState.Loading -> SplashScreen()
            is AuthState.Authenticated -> MainNavigation(viewModel)
            is AuthState.Unauthenticated -> AuthNavigation(viewModel)
        }
    }
}

@Composable
private fun MainNavigation(viewModel: AuthViewModel) {
    // This exists only while Authenticated, so push routes act only after sign-in.
    val mainNavController = rememberNavController()

    // Collect pending push navigation
    val pendingRoute by PushNavigation.pending.collectAsState()
    // Keyed on the route, so it reruns per new value; null does nothing, and consume() runs only
    // after navigate().
    LaunchedEffect(pendingRoute) {
        val route = pendingRoute ?: return@LaunchedEffect
        mainNavController.navigate(route)
        PushNavigation.consume()
    }

    NavHost(navController = mainNavController, startDestination = "main") {
        mainNavGraph(viewModel, mainNavController, this)
    }
}
