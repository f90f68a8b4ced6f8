package com.ralreza.richlegai.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralreza.richlegai.model.CaseDocumentListItem
import com.ralreza.richlegai.ui.cases.ActivityTimelineScreen
import com.ralreza.richlegai.ui.cases.ActivityTimelineViewModel
import com.ralreza.richlegai.ui.cases.CaseDocumentTreeScreen
import com.ralreza.richlegai.ui.cases.CaseDocumentTreeViewModel
import com.ralreza.richlegai.ui.cases.CaseInsightInboxScreen
import com.ralreza.richlegai.ui.cases.CaseInsightInboxViewModel
import com.ralreza.richlegai.ui.cases.CaseTodoListScreen
import com.ralreza.richlegai.ui.cases.CaseTodoListViewModel
import com.ralreza.richlegai.ui.cases.EngagementScreen
import com.ralreza.richlegai.ui.cases.EngagementViewModel
import com.ralreza.richlegai.ui.cases.MatterSection
import com.ralreza.richlegai.ui.cases.MatterSectionPlaceholderScreen
import com.ralreza.richlegai.ui.cases.PartyListScreen
import com.ralreza.richlegai.ui.cases.PartyListViewModel
import com.ralreza.richlegai.ui.todo.TodoDetailScreen
import com.ralreza.richlegai.ui.todo.TodoDetailViewModel

// Content builders for the matter route and the todo detail route, together with the
// small navigation callbacks they pass to their screens.

@Composable
private fun matterSectionComposable(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing argument bundle falls back to 0L, so a route without a case id still renders its
    // section with a view model built for case 0 rather than failing.
    val caseId = backStackEntry.arguments?.getLong("caseId") ?: 0L
    val sectionKey = backStackEntry.arguments?.getString("section")
    val section = MatterSection.fromKey(sectionKey)
    when (section) {
        MatterSection.TODO -> {
            // Keyed on caseId, so each section keeps one view model across recompositions and
            // builds a fresh one only when the case changes. Because it is held by remember, it is
            // rebuilt whenever this entry leaves and re-enters composition.
            val vm = remember(caseId) { CaseTodoListViewModel(caseId) }
            CaseTodoListScreen(
                vm,
                onOpenTodo = { todoId -> navController.navigate(Routes.todoDetail(todoId)) },
                onBack = { navController.popBackStack() },
            )
        }
        MatterSection.INSIGHT -> {
            val vm = remember(caseId) { CaseInsightInboxViewModel(caseId) }
            CaseInsightInboxScreen(
                vm,
                onBack = { navController.popBackStack() },
            )
        }

        MatterSection.DOCUMENTS -> {
            val vm = remember(caseId) { CaseDocumentTreeViewModel(caseId) }
            // The reader route takes its id, title and authorship from the tapped node, while the
            // screen supplies documentNature.
            CaseDocumentTreeScreen(
                vm,
                onOpenDocument = { node: CaseDocumentListItem, documentNature ->
                    navController.navigate(
                        Routes.documentReader(
                            documentId = node.id,
                            title = node.name,
                            authorship = node.authorship,
                            documentNature = documentNature,
                        ),
                    )
                },
                onBack = { navController.popBackStack() },
            )
        }

        MatterSection.PARTIES -> {
            val vm = remember(caseId) { PartyListViewModel(caseId) }
            PartyListScreen(
                vm,
                onBack = { navController.popBackStack() },
            )
        }

        MatterSection.ACTIVITY -> {
            val vm = remember(caseId) { ActivityTimelineViewModel(caseId) }
            ActivityTimelineScreen(
                vm,
                onBack = { navController.popBackStack() },
            )
        }

        MatterSection.FINANCE -> {
            val vm = remember(caseId) { EngagementViewModel(caseId) }
            EngagementScreen(
                vm,
                onBack = { navController.popBackStack() },
            )
        }

        else -> {
            // Sections with no dedicated screen land here and show the placeholder for that
            // section key.
            MatterSectionPlaceholderScreen(
                section = MatterSection.fromKey(sectionKey),
                onBack = { navController.popBackStack() },
            )
        }
    }
}

@Composable
private fun todoDetailComposable(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Falls back to 0L when "id" is absent, and the same value goes to both the screen and its
    // view model.
    val todoId = backStackEntry.arguments?.getLong("id") ?: 0L
    val vm = remember(todoId) { TodoDetailViewModel(todoId) }
    TodoDetailScreen(
        todoId = todoId,
        vm = vm,
        onBack = { navController.popBackStack() },
        onEdit = { id -> navController.navigate(Routes.editTodo(id)) },
        onOpenCase = { id -> navController.navigate(Routes.caseDetail(id)) },
    )
}
