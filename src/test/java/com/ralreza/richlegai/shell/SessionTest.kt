/*
 * Tests token refresh, sign-out on a refused refresh and the choice of environment. The rule
 * starts signed in with a one-second access-token lifetime, so expire's 1.5-second sleep always
 * leaves an expired token. Most tests call AuthRepository and the token store directly; only one
 * launches the UI, to see a refused refresh return the app to the welcome screen.
 */
package com.ralreza.richlegai.shell

import com.ralreza.richlegai.data.network.ApiClient
import com.ralreza.richlegai.data.network.ApiEnvironment
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.SEED_MOBILE
import com.ralreza.richlegai.testing.app
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Access tokens live one second here, so each test meets an expired one. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val rule = AppRule(true, "--token-ttl", "1")

    /**
     * 1.5 s outlasts the one-second lifetime given to the rule, with half a second of margin.
     */
    private fun expire() = Thread.sleep(1_500)

    @Test
    fun expiredTokenIsRefreshedOnceForConcurrentRequests() {
        val before = runBlocking { app.tokenStore.getAccessToken() }
        expire()
        // Each refresh rotates the refresh token, so a second refresh would be refused and log out:
        // all three succeed only if the stale token was refreshed once and the others reused it.
        // (Three, so they and the refresh fit OkHttp's five calls per host.)
        val results = runBlocking {
            (1..3).map { async(Dispatchers.IO) { AuthRepository(app.tokenStore).getPermissionInfo() } }.awaitAll()
        }
        assertTrue(results.all { it.isSuccess })
        // The stored access token changed, so a refresh did take place.
        assertNotEquals(before, runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun refusedRefreshReturnsToWelcome() {
        rule.launch()
        rule.waitForText("工具")
        runBlocking {
            val access = app.tokenStore.getAccessToken()!!
            // Keeps the current access token but stores a refresh token the server doesn't know,
            // so the refresh after expiry is refused.
            app.tokenStore.saveTokens(access, "no-such-refresh-token", 0, 1)
        }
        expire()
        assertTrue(runBlocking { AuthRepository(app.tokenStore).getPermissionInfo() }.isFailure)
        // The refused refresh signs out: the running UI goes back to the welcome text and the
        // stored access token is cleared.
        rule.waitForText("开始使用")
        assertNull(runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun environmentChoice_presetsUseTheirUrl_customUsesTheSavedOne_unknownIsProd() {
        runBlocking {
            // A preset ignores the URL passed to save and uses its own default base URL.
            ApiEnvironment.save(app.envStore, ApiEnvironment.STAGING, "http://127.0.0.1:1/")
            assertEquals(ApiEnvironment.STAGING.defaultBaseUrl, ApiEnvironment.currentBaseUrl)
            ApiEnvironment.save(app.envStore, ApiEnvironment.CUSTOM, "http://127.0.0.1:2/")
            assertEquals("http://127.0.0.1:2/", ApiEnvironment.currentBaseUrl)
            // Loading from the store gives back the saved custom URL, so the choice survives a
            // restart.
            ApiEnvironment.load(app.envStore)
            assertEquals("http://127.0.0.1:2/", ApiEnvironment.currentCustomUrl)
        }
        // An empty raw value falls back to PROD.
        assertEquals(ApiEnvironment.PROD, ApiEnvironment.fromRawValue(""))
    }

    @Test
    fun unauthorizedIsReadFromTheBodyNotTheStatus() {
        // The stand-in answers an unknown token with HTTP 200 and code 401 in the body: that alone
        // must trigger the refresh, after which the retried request succeeds.
        runBlocking {
            val refresh = app.tokenStore.getRefreshToken()!!
            app.tokenStore.saveTokens("unknown-access-token", refresh, 0, 1)
            assertTrue(AuthRepository(app.tokenStore).getPermissionInfo().isSuccess)
            assertNotEquals("unknown-access-token", app.tokenStore.getAccessToken())
        }
        // A direct authApi call afterwards, using the refreshed token, returns the seeded user in
        // its body.
        assertEquals(SEED_MOBILE, runBlocking { ApiClient.authApi.getPermissionInfo() }.data?.user?.mobile)
    }
}
