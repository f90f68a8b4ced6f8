package com.ralreza.richlegai

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralreza.richlegai.data.push.PushNavigation
import com.ralreza.richlegai.data.update.AppUpdateManager
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.ui.auth.AuthViewModel
import com.ralreza.richlegai.ui.navigation.AppNavigation
import com.ralreza.richlegai.ui.theme.RichLegaiTheme
import com.ralreza.richlegai.ui.update.UpdateGate

class MainActivity : ComponentActivity() {
    private val authViewModel: AuthViewModel by viewModels {
        val app = application as RichLegaiApp
        viewModelFactory { initializer { AuthViewModel(AuthRepository(app.tokenStore)) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePushIntent(intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
        setContent {
            RichLegaiTheme {
                AppNavigation(authViewModel)
                UpdateGate()
            }
        }
        if (savedInstanceState == null) AppUpdateManager.check(manual = false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePushIntent(intent)
    }

    private fun handlePushIntent(intent: Intent?) {
        val route = intent?.getStringExtra(EXTRA_PUSH_ROUTE)
        if (!route.isNullOrBlank()) PushNavigation.navigate(route)
    }

    companion object {
        const val EXTRA_PUSH_ROUTE = "push_route"
    }
}
