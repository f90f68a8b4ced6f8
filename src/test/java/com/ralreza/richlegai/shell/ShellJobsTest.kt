/*
 * Drives the app from MainActivity starting signed out. The tests cover the welcome screen, SMS
 * and password login, password reset, the terms reader and the environment choice. They also cover
 * the main shell's tabs, drawer and logout. Fields are found by test tag and buttons by their
 * text; openSmsLogin is the common start and assertMainScreen the common finish. Where the UI
 * alone can't prove an outcome, the test checks the server side: an SMS code it issued, a token's
 * status, or a login made through AuthRepository.
 */
package com.ralreza.richlegai.shell

import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ralreza.richlegai.data.local.EnvStore
import com.ralreza.richlegai.data.network.ApiEnvironment
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.SEED_MOBILE
import com.ralreza.richlegai.testing.SEED_PASSWORD
import com.ralreza.richlegai.testing.app
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shell's jobs from MainActivity against the stand-in, signed out at start. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    @get:Rule
    val rule = AppRule(signedIn = false)
    private val compose get() = rule.compose

    /**
     * Launches, waits for the welcome screen, presses its start button and waits for the SMS login
     * screen; every login test begins here.
     */
    private fun openSmsLogin() {
        rule.launch()
        rule.waitForText("开始使用")
        compose.onNodeWithText("开始使用").performClick()
        rule.waitForText("验证码登录")
    }

    /**
     * The main screen counts as reached once the tools tab shows and each of the other three tab
     * labels has at least one node.
     */
    private fun assertMainScreen() {
        rule.waitForText("工具")
        listOf("待办", "日程", "案件").forEach { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty().let(::assertTrue) }
    }

    @Test
    fun startWithoutSessionShowsWelcome_andRejectedTokenToo() {
        // Stored tokens the server rejects must be cleared at start, leaving the welcome screen as
        // if none had been stored.
        runBlocking { app.tokenStore.saveTokens("revoked", "revoked", 0, 1) }
        rule.launch()
        rule.waitForText("开始使用")
        runBlocking { assertEquals(null, app.tokenStore.getAccessToken()) }
    }

    @Test
    fun environmentChoiceTakesEffectAndIsKept() {
        // Starts from PROD with no custom URL, so the switch to CUSTOM can be seen.
        runBlocking { ApiEnvironment.save(app.envStore, ApiEnvironment.PROD, "") }
        rule.launch()
        rule.waitForText("调试环境")
        compose.onNodeWithText("调试环境").performClick()
        compose.onNodeWithText("自定义").performClick()
        // Points the custom address at the rule's own server, so a login after the switch can
        // still reach it.
        compose.onNodeWithText("自定义地址").performTextInput("http://127.0.0.1:${rule.server.port}")
        compose.onNodeWithText("保存并重新登录").performClick()
        // Saving signs out, which is why the welcome screen comes back.
        rule.waitForText("开始使用")
        assertEquals(ApiEnvironment.CUSTOM, ApiEnvironment.current)
        // Kept for the next start, which loads it from the store.
        runBlocking { assertEquals(ApiEnvironment.CUSTOM to "http://127.0.0.1:${rule.server.port}", EnvStore(app).read()) }
        // A password login through the repository now succeeds, showing that requests go to the
        // custom address.
        val login = runBlocking { AuthRepository(app.tokenStore).passwordLogin(SEED_MOBILE, SEED_PASSWORD) }
        assertTrue(login.isSuccess)
    }

    @Test
    fun smsLogin_termsFirst_wrongCodeShowsMessage_rightCodeSignsIn() {
        openSmsLogin()
        compose.onNodeWithTag("手机号").performTextInput(SEED_MOBILE)
        // Asking for a code before accepting the terms shows the terms prompt; agreeing then
        // carries on with the request.
        compose.onNodeWithText("获取验证码").performClick()
        rule.waitForText("请阅读并同意《共同隐私政策》后再继续。")
        compose.onNodeWithText("同意并继续").performClick()
        // Reads from the server the code it issued for that mobile.
        val code = rule.server.smsCode(SEED_MOBILE, 1)
        rule.waitForText("s 后重发", substring = true)
        // Types a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        compose.onNodeWithTag("请输入验证码").performTextInput(if (code == "000000") "111111" else "000000")
        compose.onNodeWithText("登录 / 注册").performClick()
        rule.waitForText("不正确", substring = true)
        // Replaces the wrong code in the same field with the right one.
        compose.onNodeWithTag("请输入验证码").performTextReplacement(code)
        compose.onNodeWithText("登录 / 注册").performClick()
        assertMainScreen()
    }

    @Test
    fun passwordLogin_wrongPasswordShowsMessage_rightOneSignsIn() {
        openSmsLogin()
        compose.onNodeWithText("已有账号？密码登录").performClick()
        rule.waitForText("密码登录")
        // The password screen has its own terms checkbox, which must be ticked before logging in.
        compose.onNodeWithTag("terms_checkbox").performClick()
        compose.onNodeWithTag("手机号").performTextInput(SEED_MOBILE)
        compose.onNodeWithTag("密码").performTextInput("wrong-pass")
        compose.onNodeWithText("登录").performClick()
        rule.waitForText("账号或密码不正确")
        compose.onNodeWithTag("密码").performTextReplacement(SEED_PASSWORD)
        compose.onNodeWithText("登录").performClick()
        assertMainScreen()
    }

    @Test
    fun resetPassword_newPasswordWorks_oldFails() {
        openSmsLogin()
        compose.onNodeWithText("已有账号？密码登录").performClick()
        compose.onNodeWithText("忘记密码?").performClick()
        rule.waitForText("确认重置")
        compose.onNodeWithTag("手机号").performTextInput(SEED_MOBILE)
        compose.onNodeWithText("获取验证码").performClick()
        // The code is taken from the server, so the reset is made with a valid one.
        compose.onNodeWithTag("请输入验证码").performTextInput(rule.server.smsCode(SEED_MOBILE, 4))
        compose.onNodeWithTag("新密码").performTextInput("NewPass#1")
        compose.onNodeWithTag("确认密码").performTextInput("NewPass#1")
        compose.onNodeWithText("确认重置").performClick()
        // Back on the password login once the server took the new password.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("重置密码").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("忘记密码?").fetchSemanticsNodes().isNotEmpty()
        }
        // Both checks go through the repository: the new password logs in and the old one is
        // refused.
        val repo = AuthRepository(app.tokenStore)
        assertTrue(runBlocking { repo.passwordLogin(SEED_MOBILE, "NewPass#1").isSuccess })
        assertTrue(runBlocking { repo.passwordLogin(SEED_MOBILE, SEED_PASSWORD).isFailure })
    }

    @Test
    fun termsLinkOpensBundledDocument() {
        openSmsLogin()
        compose.onNodeWithText("《用户协议》").performClick()
        rule.waitForText("用户协议")
        var url: String? = null
        // The reader is a classic WebView, so it is found by walking the decor view tree, and its
        // last loaded URL is read from its shadow.
        rule.scenario.onActivity { url = shadowOf(findWebView(it.window.decorView)).lastLoadedUrl }
        assertEquals("file:///android_asset/legal/user_agreement.html", url)
        // The bundled asset must exist and must not be empty.
        assertTrue(app.assets.open("legal/user_agreement.html").use { it.readBytes().isNotEmpty() })
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun mainShell_tabsDrawerAndLogoutRevokesToken() {
        // Signs in through the repository before launch, so the app starts on the main screen.
        runBlocking { AuthRepository(app.tokenStore).passwordLogin(SEED_MOBILE, SEED_PASSWORD).getOrThrow() }
        val token = runBlocking { app.tokenStore.getAccessToken()!! }
        rule.launch()
        assertMainScreen()
        compose.onNodeWithText("日程").performClick()
        rule.waitForText("今天")
        compose.onNodeWithText("工具").performClick()
        rule.waitForText("张", substring = true)
        // The first node containing that character opens the drawer that holds the logout button.
        compose.onAllNodesWithText("张", substring = true)[0].performClick()
        rule.waitForText("退出登录")
        rule.waitForText("张律师")
        compose.onNodeWithText("退出登录").performClick()
        rule.waitForText("开始使用")
        // Logout revokes the token on the server; the test polls until the server reports 401 for
        // it.
        compose.waitUntil(10_000) { rule.server.codeFor(token) == 401 }
        assertNotEquals(0, rule.server.codeFor(token))
    }
}
