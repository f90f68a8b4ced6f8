package com.ralreza.richlegai.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.cases.NewCaseScreen
import com.ralreza.richlegai.ui.notification.NotificationScreen
import com.ralreza.richlegai.ui.profile.DeleteAccountScreen
import com.ralreza.richlegai.ui.profile.SettingsScreen
import com.ralreza.richlegai.ui.schedule.NewEventScreen
import com.ralreza.richlegai.ui.search.SearchScreen
import com.ralreza.richlegai.ui.todo.NewTodoScreen

// Main navigation graph. Each destination pops the back stack or navigates to a
// sibling route when its callbacks fire.
@Composable
fun MainNavigation(startDestination: String = Routes.SPLASH) {
    val navController = rememberNavController()
    // Created outside the NavHost, so every destination shares one instance scoped to the
    // enclosing ViewModelStoreOwner rather than to a single back stack entry.
    val authViewModel: AuthViewModel = viewModel()

    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        composable(Routes.NEW_CASE) {
            NewCaseScreen(
                { navController.popBackStack() },
                { navController.popBackStack() }
            )
        }

        composable(Routes.NEW_TODO) {
            NewTodoScreen(
                { navController.popBackStack() },
                { navController.popBackStack() }
            )
        }

        // Because the argument is LongType, the id segment of EDIT_TODO must parse as a Long for
        // the route to match.
        composable(
            route = Routes.EDIT_TODO,
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStackEntry ->
            // Missing arguments fall back to id 0
            val id = backStackEntry.arguments?.getLong("id") ?: 0L
            NewTodoScreen(
                { navController.popBackStack() },
                { navController.popBackStack() },
                id
            )
        }

        composable(Routes.NEW_EVENT) {
            NewEventScreen(
                { navController.popBackStack() },
                { navController.popBackStack() }
            )
        }

        composable(Routes.NOTIFICATIONS) {
            NotificationScreen({ navController.popBackStack() })
        }

        composable(Routes.SEARCH) {
            SearchScreen({ navController.popBackStack() })
        }

        composable(Routes.DELETE_ACCOUNT) {
            DeleteAccountScreen(
                authViewModel,
                { navController.popBackStack() }
            )
        }

        composable(Routes.SETTINGS) {
            // Callbacks are positional, so their order must match SettingsScreen's parameters.
            // Literal route strings must equal a destination in this graph, or navigate throws.
            SettingsScreen(
                { navController.popBackStack() },
                { navController.navigate("reset_password") },
                { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
                { navController.navigate("delete_account") },
                { navController.navigate("desktop_guide") }
            )
        }

    }
}
