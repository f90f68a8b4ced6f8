package com.ralreza.richlegai.ui.navigation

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
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.ralreza.richlegai.R
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.cases.DocumentReaderScreen
import com.ralreza.richlegai.ui.cases.DocumentReaderViewModel
import com.ralreza.richlegai.ui.cases.EvidenceListScreen
import com.ralreza.richlegai.ui.theme.BgPage
import com.ralreza.richlegai.ui.theme.Primary
import com.ralreza.richlegai.ui.theme.TextPrimary

/**
 * Arguments set up by this builder have no default value.
 */
fun NavArgumentBuilder.longArgumentOne() {
    type = NavType.LongType
}

@Composable
fun AnimatedContentScope.evidenceListEntry(
    controller: NavHostController,
    it: NavBackStackEntry,
) {
    // Keyed on the controller so the same lambda instance is passed across recompositions, and it
    // changes only when the controller does.
    val goBack: () -> Unit = remember(controller) {
        { controller.popBackStack() }
    }
    EvidenceListScreen(
        onBack = goBack,
    )
}

fun NavArgumentBuilder.longArgumentTwo() {
    type = NavType.LongType
}

fun NavArgumentBuilder.stringArgumentOne() {
    type = NavType.StringType
    // The empty default lets the route omit this argument. The reader screen then turns the empty
    // string into null.
    defaultValue = ""
}

fun NavArgumentBuilder.stringArgumentTwo() {
    type = NavType.StringType
    defaultValue = ""
}

fun NavArgumentBuilder.stringArgumentThree() {
    type = NavType.StringType
    defaultValue = ""
}

@Composable
fun AnimatedContentScope.documentReaderEntry(
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // A missing docId falls back to 0L rather than failing.
    val documentId = backStackEntry.arguments?.getLong("docId") ?: 0L
    val title = backStackEntry.arguments?.getString("name").orEmpty()
    // Empty optional arguments are handed to the view model as null
    val authorship = backStackEntry.arguments?.getString("authorship").orEmpty().ifEmpty { null }
    val type = backStackEntry.arguments?.getString("type").orEmpty().ifEmpty { null }
    // Keyed only on documentId, so a new title, authorship or type for the same id keeps the
    // existing view model.
    val viewModel = remember(documentId) { DocumentReaderViewModel(documentId, title, authorship, type) }
    // Same stable back callback as in the evidence list entry. It pops one destination.
    val goBack: () -> Unit = remember(controller) {
        { controller.popBackStack() }
    }
    DocumentReaderScreen(
        viewModel = viewModel,
        onBack = goBack,
    )
}

@Composable
private fun SplashScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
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
            // Indeterminate spinner with no progress value.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = Primary,
            )
        }
    }
}

@Composable
private fun AuthNavigation(model: AuthViewModel) {
    val controller = rememberNavController()
    // The graph builder is remembered per controller and model, so authNavGraph runs again only
    // when either changes. The graph starts at "welcome".
    NavHost(
        navController = controller,
        startDestination = "welcome",
        modifier = Modifier.background(BgPage),
        builder = remember(controller, model) {
            { authNavGraph(controller, model, this) }
        },
    )
}
