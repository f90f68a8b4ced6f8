package com.ralreza.richlegai

import android.app.Application
import com.ralreza.richlegai.data.local.EnvStore
import com.ralreza.richlegai.data.local.TokenStore
import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.push.PushRegistrar
import com.ralreza.richlegai.data.reminder.NotificationChannels
import com.ralreza.richlegai.data.reminder.TodoReminderManager
import com.ralreza.richlegai.data.update.AppUpdateManager

class RichLegaiApp : Application() {
    val tokenStore by lazy { TokenStore(this) }
    val envStore by lazy { EnvStore(this) }

    override fun onCreate() {
        super.onCreate()
        ApiClient.init(tokenStore, envStore)
        NotificationChannels.ensure(this)
        TodoReminderManager.init(this, tokenStore)
        PushRegistrar.init(this, tokenStore)
        AppUpdateManager.init(this)
    }
}
