/*
 * Shows a full-screen legal document, with a 44dp header row holding a back button and the title
 * above a WebView that loads the named file from the app's bundled legal asset folder. The WebView
 * fills the space left below the header.
 */
package com.ralreza.richlegai.ui.profile

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.ralreza.richlegai.ui.theme.TextPrimary

@Composable
fun LegalDocScreen(title: String, assetFileName: String, onBack: () -> Unit) {
    // windowInsetsPadding keeps the header below the status bar instead of drawn under it.
    Column(
        Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 4.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onBack is passed straight through, so this screen does no navigation of its own.
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = TextPrimary) }
            Text(title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        // Bundled legal document shown from the app assets, with scripts disabled
        AndroidView(
            factory = { ctx: Context ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = false
                    loadUrl("file:///android_asset/legal/$assetFileName")
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
