package com.ralreza.richlegai.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.ralreza.richlegai.ui.crossdevice.DesktopGuideScreen
import com.ralreza.richlegai.ui.profile.AboutScreen
import com.ralreza.richlegai.ui.profile.DebugEnvScreen
import com.ralreza.richlegai.ui.profile.LegalDocScreen
import com.ralreza.richlegai.ui.tools.AttorneyFeeCalcScreen
import com.ralreza.richlegai.ui.tools.DateCalcScreen
import com.ralreza.richlegai.ui.tools.IncomeTaxCalcScreen
import com.ralreza.richlegai.ui.tools.InterestCalcScreen
import com.ralreza.richlegai.ui.tools.LPRRateScreen
import com.ralreza.richlegai.ui.tools.LitigationFeeCalcScreen

// --- Desktop guide (no args) ---
@Composable
private fun desktopGuideDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Back pops only this entry. popBackStack returns false when nothing is left to pop, and that
    // result is ignored.
    DesktopGuideScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- About (no args) ---
@Composable
private fun aboutDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    AboutScreen(
        onBack = { controller.popBackStack() },
        onLegalDoc = { title, asset -> controller.navigate(Routes.legalDoc(title, asset)) },
    )
}

// --- Legal doc (title and asset args, both default to "") ---
private fun legalTitleArgument(navArgument: androidx.navigation.NavArgumentBuilder) {
    // String type with an empty default makes the argument optional, so a route that leaves it out
    // still matches rather than being rejected.
    navArgument.type = NavType.StringType
    navArgument.defaultValue = ""
}

/**
 * Same rule as the title: optional, and empty when omitted.
 */
private fun legalAssetArgument(navArgument: androidx.navigation.NavArgumentBuilder) {
    navArgument.type = NavType.StringType
    navArgument.defaultValue = ""
}

@Composable
private fun legalDocDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Falls back to "" when the bundle is null or the key is absent, matching the declared default
    // so LegalDocScreen never receives null. These keys must match the argument names in the
    // route, or the lookup always yields "".
    val title = backStackEntry.arguments?.getString("title") ?: ""
    val asset = backStackEntry.arguments?.getString("asset") ?: ""
    LegalDocScreen(
        title = title,
        asset = asset,
        onBack = { controller.popBackStack() },
    )
}

// --- Reset password (no args) ---
@Composable
private fun resetPasswordDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    com.ralreza.richlegai.ui.auth.ResetPasswordScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- Debug env (no args) ---
@Composable
private fun debugEnvDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    DebugEnvScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- Calculators ---
@Composable
private fun litigationFeeCalcDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    LitigationFeeCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun attorneyFeeCalcDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    AttorneyFeeCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun interestCalcDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    InterestCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun lprRateDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    LPRRateScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun incomeTaxCalcDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    IncomeTaxCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun dateCalcDestination(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    DateCalcScreen(onBack = { controller.popBackStack() })
}
