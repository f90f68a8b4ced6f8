package com.ralreza.richlegai.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralreza.richlegai.ui.auth.AuthViewModel

// Registers the app's main routes on the NavHost builder.
internal fun NavGraphBuilder.mainNavigationGraph(model: AuthViewModel, controller: NavHostController) {
    // These route strings must match the navigate calls exactly; navigating to a route not
    // registered here throws at runtime.
    composable("main") { entry ->
        mainRoute(model, controller, this, entry)
    }

    composable(
        "case_detail/{id}",
        arguments = listOf(navArgument("id", ::caseDetailIdArgument))
    ) { entry ->
        caseDetailRoute(controller, this, entry)
    }

    // Both segments are required and positional, so callers must build
    // "matter_section/<caseId>/<section>" in that order.
    composable(
        "matter_section/{caseId}/{section}",
        arguments = listOf(
            navArgument("caseId", ::matterSectionCaseIdArgument),
            navArgument("section", ::matterSectionSectionArgument)
        )
    ) { entry ->
        matterSectionRoute(controller, this, entry)
    }

    composable(
        "todo_detail/{id}",
        arguments = listOf(navArgument("id", ::todoDetailIdArgument))
    ) { entry ->
        todoDetailRoute(controller, this, entry)
    }

    composable("new_case") { entry ->
        newCaseRoute(controller, this, entry)
    }

    composable("new_todo") { entry ->
        newTodoRoute(controller, this, entry)
    }

    composable(
        "edit_todo/{id}",
        arguments = listOf(navArgument("id", ::editTodoIdArgument))
    ) { entry ->
        editTodoRoute(controller, this, entry)
    }

    composable("new_event") { entry ->
        newEventRoute(controller, this, entry)
    }

    composable("notifications") { entry ->
        notificationsRoute(controller, this, entry)
    }

    composable("search") { entry ->
        searchRoute(controller, this, entry)
    }

    // Only this route and "main" receive the AuthViewModel.
    composable("delete_account") { entry ->
        deleteAccountRoute(model, controller, this, entry)
    }

    composable("settings") { entry ->
        settingsRoute(controller, this, entry)
    }

    composable("desktop_guide") { entry ->
        desktopGuideRoute(controller, this, entry)
    }

    composable("about") { entry ->
        aboutRoute(controller, this, entry)
    }

    // Both values are query parameters, so plain "legal_doc" also matches this route; the argument
    // builders decide what is read when one is missing.
    composable(
        "legal_doc?title={title}&asset={asset}",
        arguments = listOf(
            navArgument("title", ::legalDocTitleArgument),
            navArgument("asset", ::legalDocAssetArgument)
        )
    ) { entry ->
        legalDocRoute(controller, this, entry)
    }

    composable("reset_password") { entry ->
        resetPasswordRoute(controller, this, entry)
    }

    composable("debug_env") { entry ->
        debugEnvRoute(controller, this, entry)
    }

    composable("litigation_fee_calc") { entry ->
        litigationFeeCalcRoute(controller, this, entry)
    }

    composable("attorney_fee_calc") { entry ->
        attorneyFeeCalcRoute(controller, this, entry)
    }

    composable("interest_calc") { entry ->
        interestCalcRoute(controller, this, entry)
    }

    composable("lpr_rate") { entry ->
        lprRateRoute(controller, this, entry)
    }

    composable("income_tax_calc") { entry ->
        incomeTaxCalcRoute(controller, this, entry)
    }

    composable("date_calc") { entry ->
        dateCalcRoute(controller, this, entry)
    }

    composable(
        "evidence_list/{caseId}",
        arguments = listOf(navArgument("caseId", ::evidenceListCaseIdArgument))
    ) { entry ->
        evidenceListRoute(controller, this, entry)
    }

    // docId is a path segment, so every call must supply it; name, authorship and type are query
    // parameters and may be left off. Each navArgument name must match its placeholder exactly, or
    // that value is not read with its declared type.
    composable(
        "document_reader/{docId}?name={name}&authorship={authorship}&type={type}",
        arguments = listOf(
            navArgument("docId", ::documentReaderDocIdArgument),
            navArgument("name", ::documentReaderNameArgument),
            navArgument("authorship", ::documentReaderAuthorshipArgument),
            navArgument("type", ::documentReaderTypeArgument)
        )
    ) { entry ->
        documentReaderRoute(controller, this, entry)
    }
}
