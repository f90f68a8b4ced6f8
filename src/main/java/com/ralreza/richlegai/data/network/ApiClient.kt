/*
 * Builds the single OkHttp and Retrofit stack that every API interface in the app goes through.
 * Each request passes through the interceptors in the order they are added: a refresh-and-retry
 * wrapper, then auth headers, then a rewrite of scheme, host and port to the current environment,
 * then logging. init must run first so the token store is set and the environment is loaded. An
 * expired session is detected from the JSON body's code field, not the HTTP status. Refreshes run
 * under a mutex, so waiting requests can reuse a token another request already renewed.
 */
package com.ralreza.richlegai.data.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.ralreza.richlegai.data.local.EnvStore
import com.ralreza.richlegai.data.local.TokenStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object ApiClient {
    private var tokenStore: TokenStore? = null
    private var envStore: EnvStore? = null

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
    }

    private val envInterceptor = Interceptor { chain ->
        val original = chain.request()
        // If the current base URL fails to parse, the request goes out unchanged to the Retrofit
        // base URL. Only scheme, host and port are replaced, so any path in the environment URL is
        // not applied.
        val baseHttpUrl = ApiEnvironment.currentBaseUrl.toHttpUrlOrNull() ?: return@Interceptor chain.proceed(original)
        val newUrl = original.url.newBuilder()
            .scheme(baseHttpUrl.scheme)
            .host(baseHttpUrl.host)
            .port(baseHttpUrl.port)
            .build()
        val newRequest = original.newBuilder().url(newUrl).build()
        chain.proceed(newRequest)
    }

    /**
     * Reads the token synchronously on the OkHttp thread. The Authorization header is added only
     * for a non-blank token, so calls made before login or after logout go out without it.
     */
    private val authInterceptor = Interceptor { chain ->
        val token = runBlocking { tokenStore?.getAccessToken() }
        val request = chain.request().newBuilder()
            .addHeader("x-client-type", "android")
            .apply {
                if (!token.isNullOrBlank()) {
                    addHeader("Authorization", "Bearer $token")
                }
            }
            .build()
        chain.proceed(request)
    }

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val tokenRefreshMutex = Mutex()

    /**
     * Sits outermost, so its retry runs through authInterceptor again and picks up the newly saved
     * token.
     */
    private val tokenRefreshInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)

        val path = originalRequest.url.encodedPath
        // The refresh call itself uses this client. Skipping these paths stops a 401 from refresh
        // recursing into refreshTokenSingleFlight while the non-reentrant mutex is held.
        if (path.endsWith("/auth/login") || path.endsWith("/auth/sms-login")
            || path.endsWith("/auth/refresh-token") || path.endsWith("/auth/send-sms-code")) {
            return@Interceptor response
        }

        val needsRefresh = isUnauthorizedBody(response)
        if (!needsRefresh) return@Interceptor response

        // Captured before taking the lock, so the refresher can tell whether another request has
        // already replaced this token.
        val accessToken = runBlocking { tokenStore?.getAccessToken() }
        val refreshed = runBlocking { refreshTokenSingleFlight(accessToken) }
        if (refreshed) {
            // The first response is closed before the second proceed so its connection is
            // released.
            response.close()
            return@Interceptor chain.proceed(originalRequest.newBuilder().build())
        } else {
            // On a failed refresh the caller gets the original 401 response.
            return@Interceptor response
        }
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(tokenRefreshInterceptor)
        .addInterceptor(authInterceptor)
        .addInterceptor(envInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * envInterceptor overrides the host per request. This base URL supplies the path root and the
     * fallback host.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEnvironment.PROD.defaultBaseUrl)
        .client(okHttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    /**
     * Created eagerly, unlike the others, and used by the refresh path.
     */
    val authApi: AuthApi = retrofit.create(AuthApi::class.java)
    val caseApi: CaseApi by lazy { retrofit.create(CaseApi::class.java) }
    val todoApi: TodoApi by lazy { retrofit.create(TodoApi::class.java) }
    val insightApi: InsightApi by lazy { retrofit.create(InsightApi::class.java) }
    val scheduleApi: ScheduleApi by lazy { retrofit.create(ScheduleApi::class.java) }
    val evidenceApi: EvidenceApi by lazy { retrofit.create(EvidenceApi::class.java) }
    val documentApi: DocumentApi by lazy { retrofit.create(DocumentApi::class.java) }
    val documentTypeApi: DocumentTypeApi by lazy { retrofit.create(DocumentTypeApi::class.java) }
    val engagementApi: EngagementApi by lazy { retrofit.create(EngagementApi::class.java) }
    val paymentApi: PaymentApi by lazy { retrofit.create(PaymentApi::class.java) }
    val activityLogApi: ActivityLogApi by lazy { retrofit.create(ActivityLogApi::class.java) }
    val partyApi: PartyApi by lazy { retrofit.create(PartyApi::class.java) }
    val clientApi: ClientApi by lazy { retrofit.create(ClientApi::class.java) }
    val notificationApi: NotificationApi by lazy { retrofit.create(NotificationApi::class.java) }
    val pushApi: PushApi by lazy { retrofit.create(PushApi::class.java) }

    /**
     * Blocks the calling thread until the environment is loaded.
     */
    fun init(tokenStore: TokenStore, envStore: EnvStore) {
        this.tokenStore = tokenStore
        this.envStore = envStore
        runBlocking {
            ApiEnvironment.load(envStore)
        }
    }

    /**
     * peekBody copies up to 65536 bytes without consuming the body, so callers can still read it.
     * A larger body is truncated and fails to parse. Non-JSON input, a non-object or a missing
     * code all return false. For example, {"code":401} returns true even under HTTP 200.
     */
    private fun isUnauthorizedBody(response: Response): Boolean {
        return try {
            val bodyStr = response.peekBody(65536).string()
            val jsonElement = json.parseToJsonElement(bodyStr)
            val code = jsonElement.jsonObject["code"]?.jsonPrimitive?.intOrNull
            code == 401
        } catch (e: Exception) { false }
    }

    private suspend fun refreshTokenSingleFlight(staleAccessToken: String?): Boolean {
        tokenRefreshMutex.withLock {
            // Another request may already have refreshed the token while this one waited for the lock.
            val current = tokenStore?.getAccessToken()
            // For example, requests A and B both sent token T. A refreshes it to T2. B then sees
            // T2 != T and retries without calling the server.
            if (!current.isNullOrBlank() && current != staleAccessToken) return true
            val refreshToken = tokenStore?.getRefreshToken()
            // With no refresh token the session cannot be renewed, so it is ended.
            if (refreshToken.isNullOrBlank()) { forceLogout(); return false }
            try {
                val result = authApi.refreshToken(refreshToken)
                if (result.isSuccess && result.data != null) {
                    tokenStore?.saveTokens(
                        accessToken = result.data.accessToken,
                        refreshToken = result.data.refreshToken,
                        expiresTime = result.data.expiresTime,
                        userId = result.data.userId,
                    )
                    return true
                }
                forceLogout(); return false
            } catch (e: Exception) {
                forceLogout(); return false
            }
        }
    }

    /**
     * Tokens are cleared first so later requests carry no Authorization header, and then observers
     * are signalled.
     */
    private fun forceLogout() {
        runBlocking { tokenStore?.clear() }
        SessionEvents.forceLogout.tryEmit(Unit)
    }
}
