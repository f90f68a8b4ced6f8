package com.ralreza.richlegai.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navArgument
import androidx.navigation.compose.rememberNavController
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.cases.CaseDetailScreen
import com.ralreza.richlegai.ui.cases.CaseDetailViewModel
import com.ralreza.richlegai.ui.main.MainScreen

@Composable
fun MainNavigation(authViewModel: AuthViewModel) {
    // The one controller is kept across recompositions, and every callback below drives this same
    // back stack.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = Routes.AUTH,
    ) {
        // Each callback pushes a new destination on top of the main screen, so back returns here.
        composable(Routes.MAIN) {
            MainScreen(
                authViewModel = authViewModel,
                onNavigateToCaseDetail = { navController.navigate(Routes.caseDetail(it)) },
                onNavigateToTodoDetail = { navController.navigate(Routes.todoDetail(it)) },
                onNavigateToNewTodo = { navController.navigate("new_todo") },
                onNavigateToNewEvent = { navController.navigate("new_event") },
                onNavigateToNotifications = { navController.navigate("notifications") },
                onNavigateToSearch = { navController.navigate("search") },
                onNavigateToLitigationFeeCalc = { navController.navigate("litigation_fee_calc") },
                onNavigateToAttorneyFeeCalc = { navController.navigate("attorney_fee_calc") },
                onNavigateToInterestCalc = { navController.navigate("interest_calc") },
                onNavigateToLprRate = { navController.navigate("lpr_rate") },
                onNavigateToIncomeTaxCalc = { navController.navigate("income_tax_calc") },
                onNavigateToDateCalc = { navController.navigate("date_calc") },
                onNavigateToSettings = { navController.navigate("settings") },
                onNavigateToAbout = { navController.navigate("about") },
                onNavigateToDesktopGuide = { navController.navigate("desktop_guide") },
                onNavigateToDebugEnv = { navController.navigate("debug_env") },
            )
        }

        // The name "id" must match the placeholder in Routes.CASE_DETAIL. LongType parses that
        // path segment as a Long, and an absent argument falls back to 0L.
        composable(
            route = Routes.CASE_DETAIL,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id") ?: 0L
            // Recreate the view model only when the case id changes
            val viewModel = remember(id) { CaseDetailViewModel(id) }
            // The section route reuses this entry's id, so the opened section belongs to the case
            // shown here. onBack pops only this entry.
            CaseDetailScreen(
                caseId = id,
                viewModel = viewModel,
                onBack = { navController.popBackStack() },
                onOpenSection = { section ->
                    navController.navigate(Routes.matterSection(id, section.key))
                },
            )
        }

    }
}
