package com.ralreza.richlegai.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.auth.PasswordLoginScreen
import com.ralreza.richlegai.ui.auth.ResetPasswordScreen
import com.ralreza.richlegai.ui.auth.SmsLoginScreen
import com.ralreza.richlegai.ui.auth.WelcomeScreen
import com.ralreza.richlegai.ui.profile.DebugEnvScreen
import com.ralreza.richlegai.ui.profile.LegalDocScreen

// Sign-in route graph: welcome, SMS and password login, password reset,
// legal documents and the debug environment screen.
private fun NavGraphBuilder.authNavGraph(navController: NavHostController, model: AuthViewModel) {
    composable("welcome") {
        WelcomeScreen(
            { navController.navigate("sms_login") },
            { navController.navigate("debug_env") },
        )
    }
    composable("debug_env") {
        DebugEnvScreen({ navController.popBackStack() })
    }
    composable("sms_login") {
        SmsLoginScreen(
            model,
            { navController.navigate("password_login") },
            { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
        )
    }
    composable("password_login") {
        // Back pops rather than navigating, so it returns to the screen that pushed this one.
        PasswordLoginScreen(
            model,
            { navController.popBackStack() },
            { navController.navigate("reset_password") },
            { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
        )
    }
    composable("reset_password") {
        ResetPasswordScreen({ navController.popBackStack() })
    }
    // Title and asset are query parameters, so a navigate call that omits either one still matches
    // this route.
    composable(
        "legal_doc?title={title}&asset={asset}",
        arguments = listOf(
            navArgument("title") {
                type = NavType.StringType
                // When the caller leaves the title out, the screen receives an empty string; asset
                // behaves the same way.
                defaultValue = ""
            },
            navArgument("asset") {
                type = NavType.StringType
                defaultValue = ""
            },
        ),
    ) { backStackEntry ->
        val title = backStackEntry.arguments?.getString("title") ?: ""
        // The Elvis fallback also covers a null arguments bundle, so LegalDocScreen never gets a
        // null title or asset.
        val asset = backStackEntry.arguments?.getString("asset") ?: ""
        LegalDocScreen(title, asset, { navController.popBackStack() })
    }
}
