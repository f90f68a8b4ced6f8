/*
 * Chooses between a splash screen, a signed-in navigation graph and a sign-in navigation graph
 * from the auth view model's state, and wires every route's screen to its back-stack arguments and
 * navigation callbacks. AppNavigation picks the branch; MainNavigation and AuthNavigation each own
 * a separate NavHostController, so the two graphs never share a back stack. mainNavGraph registers
 * each route pattern with its typed arguments and hands the entry to a small route composable,
 * which reads the arguments, remembers a view model keyed on the id, and turns screen callbacks
 * into navigate or popBackStack calls. Paths built by Routes must match the patterns registered
 * here.
 */
package com.ralreza.richlegai.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralreza.richlegai.R
import com.ralreza.richlegai.data.push.PushNavigation
import com.ralreza.richlegai.model.CaseDocumentListItem
import com.ralreza.richlegai.ui.auth.AuthState
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.auth.PasswordLoginScreen
import com.ralreza.richlegai.ui.auth.ResetPasswordScreen
import com.ralreza.richlegai.ui.auth.SmsLoginScreen
import com.ralreza.richlegai.ui.auth.WelcomeScreen
import com.ralreza.richlegai.ui.cases.ActivityTimelineScreen
import com.ralreza.richlegai.ui.cases.ActivityTimelineViewModel
import com.ralreza.richlegai.ui.cases.CaseDetailScreen
import com.ralreza.richlegai.ui.cases.CaseDetailViewModel
import com.ralreza.richlegai.ui.cases.CaseDocumentTreeScreen
import com.ralreza.richlegai.ui.cases.CaseDocumentTreeViewModel
import com.ralreza.richlegai.ui.cases.CaseInsightInboxScreen
import com.ralreza.richlegai.ui.cases.CaseInsightInboxViewModel
import com.ralreza.richlegai.ui.cases.CaseTodoListScreen
import com.ralreza.richlegai.ui.cases.CaseTodoListViewModel
import com.ralreza.richlegai.ui.cases.DocumentReaderScreen
import com.ralreza.richlegai.ui.cases.DocumentReaderViewModel
import com.ralreza.richlegai.ui.cases.EngagementScreen
import com.ralreza.richlegai.ui.cases.EngagementViewModel
import com.ralreza.richlegai.ui.cases.EvidenceListScreen
import com.ralreza.richlegai.ui.cases.MatterSection
import com.ralreza.richlegai.ui.cases.MatterSectionPlaceholderScreen
import com.ralreza.richlegai.ui.cases.NewCaseScreen
import com.ralreza.richlegai.ui.cases.PartyListScreen
import com.ralreza.richlegai.ui.cases.PartyListViewModel
import com.ralreza.richlegai.ui.crossdevice.DesktopGuideScreen
import com.ralreza.richlegai.ui.main.MainScreen
import com.ralreza.richlegai.ui.notification.NotificationScreen
import com.ralreza.richlegai.ui.profile.AboutScreen
import com.ralreza.richlegai.ui.profile.DebugEnvScreen
import com.ralreza.richlegai.ui.profile.DeleteAccountScreen
import com.ralreza.richlegai.ui.profile.LegalDocScreen
import com.ralreza.richlegai.ui.profile.SettingsScreen
import com.ralreza.richlegai.ui.schedule.NewEventScreen
import com.ralreza.richlegai.ui.search.SearchScreen
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary
import com.ralreza.richlegai.ui.todo.NewTodoScreen
import com.ralreza.richlegai.ui.todo.TodoDetailScreen
import com.ralreza.richlegai.ui.todo.TodoDetailViewModel
import com.ralreza.richlegai.ui.tools.AttorneyFeeCalcScreen
import com.ralreza.richlegai.ui.tools.DateCalcScreen
import com.ralreza.richlegai.ui.tools.IncomeTaxCalcScreen
import com.ralreza.richlegai.ui.tools.InterestCalcScreen
import com.ralreza.richlegai.ui.tools.LPRRateScreen
import com.ralreza.richlegai.ui.tools.LitigationFeeCalcScreen

/**
 * Entry composable for the whole app UI. Each authState value maps to exactly one branch, so the
 * auth view model alone decides whether sign-in or signed-in screens are reachable.
 */
@Composable
fun AppNavigation(viewModel: AuthViewModel) {
    // When authState changes to a different value, the old branch animates out and leaves
    // composition, and the new branch starts with nothing remembered. For example, moving from
    // Unauthenticated to Authenticated drops the sign-in back stack and builds a fresh main
    // controller that starts at "main".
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

/**
 * Signed-in shell. It owns the main NavHostController and replays routes queued by PushNavigation
 * onto it.
 */
@Composable
private fun MainNavigation(viewModel: AuthViewModel) {
    // Created inside the Authenticated branch, so this controller and its back stack last only as
    // long as the user stays authenticated.
    val mainNavController = rememberNavController()

    // Collect pending push navigation
    val pendingRoute by PushNavigation.pending.collectAsState()
    // Reruns each time the collected pending value changes. A null value means nothing is queued,
    // so the effect returns without navigating.
    LaunchedEffect(pendingRoute) {
        val route = pendingRoute ?: return@LaunchedEffect
        // The pending string is used directly as a route, so it must match a pattern registered in
        // mainNavGraph. Navigation rejects a route with no matching destination.
        mainNavController.navigate(route)
        // Called only after navigate has been issued, so a queued route is acknowledged once it
        // has been pushed onto the main back stack.
        PushNavigation.consume()
    }

    // The start destination "main" must stay registered in mainNavGraph, or the host has no screen
    // to show first.
    NavHost(navController = mainNavController, startDestination = "main") {
        // Passes the NavHost builder receiver explicitly so the route table can live in a separate
        // function.
        mainNavGraph(viewModel, mainNavController, this)
    }
}

// Registers the app's main routes on the NavHost builder.
internal fun mainNavGraph(model: AuthViewModel, controller: NavHostController, builder: NavGraphBuilder): Unit = with(builder) {
    // Each composable content lambda runs with an AnimatedContentScope receiver. That scope is
    // forwarded as the scope parameter, together with the back stack entry, to each route
    // function.
    composable("main") { entry ->
        mainRoute(model, controller, this, entry)
    }

    // The id is typed as a long path segment. Routes.caseDetail must produce exactly
    // "case_detail/<number>" for this destination to match.
    composable(
        "case_detail/{id}",
        arguments = listOf(navArgument("id", NavArgumentBuilder::caseDetailIdArgument))
    ) { entry ->
        caseDetailRoute(controller, this, entry)
    }

    // Both segments are required. caseId is parsed as a long, and section stays a string that
    // matterSectionRoute resolves through MatterSection.fromKey.
    composable(
        "matter_section/{caseId}/{section}",
        arguments = listOf(
            navArgument("caseId", NavArgumentBuilder::matterSectionCaseIdArgument),
            navArgument("section", NavArgumentBuilder::matterSectionSectionArgument)
        )
    ) { entry ->
        matterSectionRoute(controller, this, entry)
    }

    composable(
        "todo_detail/{id}",
        arguments = listOf(navArgument("id", NavArgumentBuilder::todoDetailIdArgument))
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
        arguments = listOf(navArgument("id", NavArgumentBuilder::editTodoIdArgument))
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

    // Query-style arguments with "" defaults. Plain "legal_doc" with no parameters still matches,
    // and both values then read as empty strings.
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
        arguments = listOf(navArgument("caseId", NavArgumentBuilder::evidenceListCaseIdArgument))
    ) { entry ->
        evidenceListRoute(controller, this, entry)
    }

    // docId is a required long path segment, while name, authorship and type are optional query
    // parameters that default to "". A route such as "document_reader/5" alone therefore resolves.
    composable(
        "document_reader/{docId}?name={name}&authorship={authorship}&type={type}",
        arguments = listOf(
            navArgument("docId", NavArgumentBuilder::documentReaderDocIdArgument),
            navArgument("name", NavArgumentBuilder::documentReaderNameArgument),
            navArgument("authorship", NavArgumentBuilder::documentReaderAuthorshipArgument),
            navArgument("type", NavArgumentBuilder::documentReaderTypeArgument)
        )
    ) { entry ->
        documentReaderRoute(controller, this, entry)
    }
}

/**
 * Home destination. Every callback pushes a new destination onto the main back stack, and none of
 * them pops.
 */
@Composable
private fun mainRoute(authViewModel: AuthViewModel, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // The fixed route strings passed here must match the registrations in mainNavGraph character
    // for character. The id-based routes go through Routes helpers instead.
    MainScreen(
        authViewModel = authViewModel,
        onNavigateToCaseDetail = { navController.navigate(Routes.caseDetail(it)) },
        onNavigateToNewCase = { navController.navigate("new_case") },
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
    )
}

/**
 * Case screen. The case id comes from the route, and onOpenSection branches on the section.
 */
@Composable
private fun caseDetailRoute(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing arguments bundle yields id 0. The view model and screen are still built with that
    // 0.
    val id = backStackEntry.arguments?.getLong("id") ?: 0L
    // Recreate the view model only when the case id changes
    val viewModel = remember(id) { CaseDetailViewModel(id) }
    // The view model is held by remember, not a ViewModelStore. It is built again whenever this
    // destination re-enters composition, for example after popping back from a section screen.
    CaseDetailScreen(
        caseId = id,
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onOpenSection = { section ->
            navController.navigate(if (section == MatterSection.EVIDENCE) Routes.evidenceList(id) else Routes.matterSection(id, section.key))
        },
    )
}

// Content builders for the matter route and the todo detail route, together with the
// small navigation callbacks they pass to their screens.

@Composable
private fun matterSectionRoute(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing caseId falls back to 0, and every section view model below is then created with 0.
    val caseId = backStackEntry.arguments?.getLong("caseId") ?: 0L
    // May be null when the bundle is absent. The null is passed on to MatterSection.fromKey
    // unchanged.
    val sectionKey = backStackEntry.arguments?.getString("section")
    val section = MatterSection.fromKey(sectionKey)
    when (section) {
        MatterSection.TODO -> {
            // Each branch remembers its own view model keyed on caseId, so a different case id on
            // the same entry creates a new instance.
            val vm = remember(caseId) { CaseTodoListViewModel(caseId) }
            CaseTodoListScreen(
                vm,
                onTodoClick = { todoId -> navController.navigate(Routes.todoDetail(todoId)) },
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
            // A document node opens the reader with its id, name and authorship. The
            // documentNature value supplied by the screen becomes the reader's type label.
            CaseDocumentTreeScreen(
                vm,
                onOpenDocument = { node: CaseDocumentListItem, documentNature ->
                    navController.navigate(
                        Routes.documentReader(
                            docId = node.id,
                            name = node.name,
                            authorship = node.authorship,
                            typeLabel = documentNature,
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
            // The placeholder receives the section resolved again from the same key, together with
            // a back action.
            MatterSectionPlaceholderScreen(
                section = MatterSection.fromKey(sectionKey),
                onBack = { navController.popBackStack() },
            )
        }
    }
}

@Composable
private fun todoDetailRoute(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing id falls back to 0, and the remembered view model is keyed on that value.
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

@Composable
private fun newCaseRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Both callbacks NewCaseScreen takes pop the back stack, so whichever one it fires returns to
    // the screen that opened it.
    NewCaseScreen(
        { navController.popBackStack() },
        { navController.popBackStack() }
    )
}

@Composable
private fun newTodoRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Same two-pop wiring as new case. Both callbacks return to the caller.
    NewTodoScreen(
        { navController.popBackStack() },
        { navController.popBackStack() }
    )
}

@Composable
private fun newEventRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Same two-pop wiring for the new event screen.
    NewEventScreen(
        { navController.popBackStack() },
        { navController.popBackStack() }
    )
}

@Composable
private fun notificationsRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    NotificationScreen({ navController.popBackStack() })
}

@Composable
private fun searchRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SearchScreen({ navController.popBackStack() })
}

@Composable
private fun settingsRoute(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Arguments are positional: back, reset password, legal document, delete account, desktop
    // guide. Reordering SettingsScreen's parameters would silently swap these actions.
    SettingsScreen(
        { navController.popBackStack() },
        { navController.navigate("reset_password") },
        { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
        { navController.navigate("delete_account") },
        { navController.navigate("desktop_guide") }
    )
}

@Composable
private fun deleteAccountRoute(authViewModel: AuthViewModel, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Receives the same AuthViewModel instance that AppNavigation observes. Any authState change
    // it causes swaps the whole navigation tree.
    DeleteAccountScreen(
        authViewModel,
        { navController.popBackStack() }
    )
}

@Composable
private fun editTodoRoute(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Missing arguments fall back to id 0
    val id = backStackEntry.arguments?.getLong("id") ?: 0L
    // Reuses NewTodoScreen with the id as a third argument. The route's id, or 0 when the bundle
    // is missing, reaches the screen.
    NewTodoScreen(
        { navController.popBackStack() },
        { navController.popBackStack() },
        id
    )
}

// --- Desktop guide (no args) ---
@Composable
private fun desktopGuideRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // The back action pops to whichever screen pushed the guide, which can be the home screen or
    // settings.
    DesktopGuideScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- About (no args) ---
@Composable
private fun aboutRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Legal links go to the same legal_doc route that settings uses, with the title and asset
    // passed through Routes.legalDoc.
    AboutScreen(
        onBack = { controller.popBackStack() },
        onNavigateToLegal = { title, asset -> controller.navigate(Routes.legalDoc(title, asset)) },
    )
}

// --- Legal doc (title and asset args, both default to "") ---
private fun legalDocTitleArgument(navArgument: NavArgumentBuilder) {
    // Written as a plain function taking the builder. Its function reference still fits
    // navArgument's builder-lambda parameter, like the extension functions used for the other
    // routes.
    navArgument.type = NavType.StringType
    // The empty default is what makes the title query parameter optional in the registered
    // pattern.
    navArgument.defaultValue = ""
}

private fun legalDocAssetArgument(navArgument: NavArgumentBuilder) {
    navArgument.type = NavType.StringType
    navArgument.defaultValue = ""
}

@Composable
private fun legalDocRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // The ?: "" guard covers a missing arguments bundle. An absent query parameter already gets ""
    // from the argument default.
    val title = backStackEntry.arguments?.getString("title") ?: ""
    val asset = backStackEntry.arguments?.getString("asset") ?: ""
    LegalDocScreen(
        title = title,
        assetFileName = asset,
        onBack = { controller.popBackStack() },
    )
}

// --- Reset password (no args) ---
@Composable
private fun resetPasswordRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Reachable from settings in the main graph, with its own registration in the sign-in graph.
    ResetPasswordScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- Debug env (no args) ---
@Composable
private fun debugEnvRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Registered in both graphs. In this graph no route function here navigates to it.
    DebugEnvScreen(
        onBack = { controller.popBackStack() },
    )
}

// --- Calculators ---
@Composable
private fun litigationFeeCalcRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Each calculator route takes no arguments and passes the screen only a back action that pops.
    LitigationFeeCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun attorneyFeeCalcRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    AttorneyFeeCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun interestCalcRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    InterestCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun lprRateRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    LPRRateScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun incomeTaxCalcRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    IncomeTaxCalcScreen(onBack = { controller.popBackStack() })
}

@Composable
private fun dateCalcRoute(controller: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    DateCalcScreen(onBack = { controller.popBackStack() })
}

/**
 * LongType with no default makes the id required. A non-numeric path segment will not match this
 * destination.
 */
fun NavArgumentBuilder.caseDetailIdArgument() {
    type = NavType.LongType
}

fun NavArgumentBuilder.matterSectionCaseIdArgument() {
    type = NavType.LongType
}

/**
 * Only the type is set, so the section key is a required string segment.
 */
fun NavArgumentBuilder.matterSectionSectionArgument() {
    type = NavType.StringType
}

fun NavArgumentBuilder.todoDetailIdArgument() {
    type = NavType.LongType
}

fun NavArgumentBuilder.editTodoIdArgument() {
    type = NavType.LongType
}

fun NavArgumentBuilder.evidenceListCaseIdArgument() {
    type = NavType.LongType
}

@Composable
fun evidenceListRoute(
    controller: NavHostController,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Remembered per controller, so recomposition passes the screen the same lambda instance.
    val goBack: () -> Unit = remember(controller) {
        { controller.popBackStack() }
    }
    // A missing bundle gives case id 0, which is handed to the screen as is.
    EvidenceListScreen(
        caseId = backStackEntry.arguments?.getLong("caseId") ?: 0L,
        onBack = goBack,
    )
}

fun NavArgumentBuilder.documentReaderDocIdArgument() {
    type = NavType.LongType
}

/**
 * The empty default lets the name query parameter be omitted.
 */
fun NavArgumentBuilder.documentReaderNameArgument() {
    type = NavType.StringType
    defaultValue = ""
}

fun NavArgumentBuilder.documentReaderAuthorshipArgument() {
    type = NavType.StringType
    defaultValue = ""
}

fun NavArgumentBuilder.documentReaderTypeArgument() {
    type = NavType.StringType
    defaultValue = ""
}

@Composable
fun documentReaderRoute(
    controller: NavHostController,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // A missing docId falls back to 0.
    val documentId = backStackEntry.arguments?.getLong("docId") ?: 0L
    // orEmpty turns a null name, which can only happen when the bundle is absent, into "".
    val title = backStackEntry.arguments?.getString("name").orEmpty()
    // Empty optional arguments are handed to the view model as null
    val authorship = backStackEntry.arguments?.getString("authorship").orEmpty().ifEmpty { null }
    // For "document_reader/5?name=Brief", type is absent, so it takes its "" default and becomes
    // null here.
    val type = backStackEntry.arguments?.getString("type").orEmpty().ifEmpty { null }
    // Keyed only on documentId. A change to the title, authorship or type alone would not rebuild
    // the view model.
    val viewModel = remember(documentId) { DocumentReaderViewModel(documentId, title, authorship, type) }
    val goBack: () -> Unit = remember(controller) {
        { controller.popBackStack() }
    }
    DocumentReaderScreen(
        viewModel = viewModel,
        onBack = goBack,
    )
}

/**
 * Shown while authState is Loading. It renders a centred logo, title and spinner on white.
 */
@Composable
private fun SplashScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The logo is cropped to fill an 88dp square and clipped to 22dp rounded corners.
            Image(
                painter = painterResource(R.drawable.logo_brand),
                contentDescription = "Logo",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(88.dp)
                    .clip(RoundedCornerShape(22.dp)),
            )
            Spacer(Modifier.size(16.dp))
            Text("律师助理", color = TextPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.size(16.dp))
            // No progress value is given, so the indicator spins indeterminately until the auth
            // state leaves Loading.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = Primary,
            )
        }
    }
}

/**
 * Sign-in shell. Its controller is discarded when authentication succeeds, so a signed-in user
 * cannot go back into these screens.
 */
@Composable
private fun AuthNavigation(model: AuthViewModel) {
    val controller = rememberNavController()
    // The builder lambda is remembered on controller and model, so the same instance is passed on
    // each recomposition unless one of them changes.
    NavHost(
        navController = controller,
        startDestination = "welcome",
        modifier = Modifier.background(BgPage),
        builder = remember(controller, model) {
            { authNavGraph(controller, model, this) }
        },
    )
}

// Sign-in route graph: welcome, SMS and password login, password reset,
// legal documents and the debug environment screen.
private fun authNavGraph(navController: NavHostController, model: AuthViewModel, builder: NavGraphBuilder): Unit = with(builder) {
    // First callback opens SMS login, second opens the debug environment screen.
    composable("welcome") {
        WelcomeScreen(
            { navController.navigate("sms_login") },
            { navController.navigate("debug_env") },
        )
    }
    // This is a separate registration of debug_env from the one in the main graph, reached here
    // from the welcome screen.
    composable("debug_env") {
        DebugEnvScreen({ navController.popBackStack() })
    }
    // SMS login can switch to password login or open a legal document. Sign-in itself goes through
    // the shared model, which changes authState.
    composable("sms_login") {
        SmsLoginScreen(
            model,
            { navController.navigate("password_login") },
            { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
        )
    }
    // Its first callback pops. In this graph only sms_login pushes password_login, so back returns
    // there.
    composable("password_login") {
        PasswordLoginScreen(
            model,
            { navController.popBackStack() },
            { navController.navigate("reset_password") },
            { title, asset -> navController.navigate(Routes.legalDoc(title, asset)) },
        )
    }
    // The reset screen is registered in both graphs, and here it pops back to password login.
    composable("reset_password") {
        ResetPasswordScreen({ navController.popBackStack() })
    }
    // This repeats the main graph's legal_doc pattern and "" defaults inline. Routes.legalDoc
    // output must match both registrations.
    composable(
        "legal_doc?title={title}&asset={asset}",
        arguments = listOf(
            navArgument("title") {
                type = NavType.StringType
                defaultValue = ""
            },
            navArgument("asset") {
                type = NavType.StringType
                defaultValue = ""
            },
        ),
    ) { backStackEntry ->
        val title = backStackEntry.arguments?.getString("title") ?: ""
        val asset = backStackEntry.arguments?.getString("asset") ?: ""
        // Positional arguments: title, asset file name, then the back action.
        LegalDocScreen(title, asset, { navController.popBackStack() })
    }
}
