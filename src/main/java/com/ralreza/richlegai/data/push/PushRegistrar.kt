package com.ralreza.richlegai.data.push

import android.content.Context
import android.os.Build
import android.util.Log
import com.igexin.sdk.PushManager
import com.ralreza.richlegai.data.local.TokenStore
import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.PushApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 设备推送登记：SDK 给出 clientId 后、登录后向服务端登记；登出前注销。
 * Registration needs both a client id and a session, whichever comes last triggers it.
 */
object PushRegistrar {
    private const val TAG = "PushRegistrar"
    private lateinit var appContext: Context
    private lateinit var tokenStore: TokenStore
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var clientId: String? = null

    fun init(context: Context, tokenStore: TokenStore) {
        appContext = context.applicationContext
        this.tokenStore = tokenStore
        clientId = PushManager.getInstance().getClientid(appContext)
        PushManager.getInstance().initialize(appContext)
    }

    fun onClientId(cid: String) {
        clientId = cid
        scope.launch { register() }
    }

    fun onLogin() {
        scope.launch { register() }
    }

    /** Suspends until the server has dropped this device, so it runs before the session is cleared. */
    suspend fun onLogout() {
        val cid = clientId ?: return
        runCatching { ApiClient.pushApi.unregister(cid) }
            .onFailure { Log.w(TAG, "unregister failed", it) }
    }

    private suspend fun register() {
        val cid = clientId ?: return
        if (!::tokenStore.isInitialized || !tokenStore.hasValidToken()) return
        runCatching {
            ApiClient.pushApi.registerDevice(PushApi.RegisterDeviceReq(clientId = cid, deviceName = Build.MODEL))
        }.onFailure { Log.w(TAG, "register failed", it) }
    }
}
