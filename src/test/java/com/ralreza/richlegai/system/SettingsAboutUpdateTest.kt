/*
 * Drives settings, account deletion, the about screen, the desktop guide and the in-app update
 * flow end to end through MainActivity against the Node server that AppRule starts. Each test
 * class owns its own AppRule, so the server arguments differ per class: default, one that reports
 * version code 10 as the latest, and one that also makes 10 the minimum supported. Tests move by
 * visible text and wait with waitUntil or waitForText before each action, because screens fill in
 * from asynchronous responses. Results are read from Robolectric shadows: started intents, the
 * latest toast and the clipboard.
 */
package com.ralreza.richlegai.system

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import com.ralreza.richlegai.data.repository.AuthRepository
import com.ralreza.richlegai.data.repository.CaseRepository
import com.ralreza.richlegai.data.update.AppUpdateManager
import com.ralreza.richlegai.data.update.UpdateState
import com.ralreza.richlegai.testing.AppRule
import com.ralreza.richlegai.testing.SEED_MOBILE
import com.ralreza.richlegai.testing.SEED_PASSWORD
import com.ralreza.richlegai.testing.app
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings, delete account, about and the desktop guide, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsAboutUpdateTest {
    @get:Rule
    val rule = AppRule()
    private val compose get() = rule.compose

    /**
     * Searches the unmerged tree so text inside merged rows is still found, and returns false
     * instead of throwing when nothing matches, so it can serve as a waitUntil condition.
     */
    private fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Goes through the activity's OnBackPressedDispatcher, the same path a system back press
     * takes, so the app's own back handling is exercised.
     */
    private fun back() = rule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Opens the drawer by tapping the first node whose text contains the given character, then
     * taps the drawer entry once it is visible.
     */
    private fun openFromDrawer(entry: String) {
        rule.launch()
        rule.waitForText("张", substring = true)
        compose.onAllNodesWithText("张", substring = true)[0].performClick()
        rule.waitForText(entry)
        compose.onNodeWithText(entry).performClick()
    }

    private fun openSettings() {
        openFromDrawer("设置")
        // The cache row confirms the settings screen is showing before any row is tapped.
        rule.waitForText("清除缓存")
    }

    @Test
    fun settings_rowsOpenTheirScreens_clearCacheAsksThenEmpties() {
        openSettings()
        // Pairs each row label with a text expected on the screen it opens; some screens repeat
        // the row's own label, so the wait below also requires the cache row to be gone, proving
        // navigation actually happened.
        for ((row, shows) in listOf("重置密码" to "确认重置", "用户协议" to "用户协议", "隐私政策" to "隐私政策",
            "注销账号" to "注销后账号将进入 14 天冷静期", "桌面客户端" to "官网下载页")) {
            compose.onNodeWithText(row).performScrollTo().performClick()
            compose.waitUntil(10_000) { !has("清除缓存") && has(shows) }
            back()
            // Waiting for settings again keeps the next iteration from tapping a row on the wrong
            // screen.
            rule.waitForText("清除缓存")
        }
        // The reminder permissions open their system settings.
        for ((row, action) in listOf("通知权限" to android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            "精确闹钟" to android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            "电池优化" to android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
            compose.onNodeWithText(row).performScrollTo().performClick()
            // nextStartedActivity removes the intent it returns from the shadow's queue, so each
            // iteration sees only the intent its own click started.
            assertEquals(action, shadowOf(app).nextStartedActivity.action)
        }
        // A file inside a subdirectory checks that clearing also removes nested content; the path
        // always has a parent, so parentFile!! holds.
        val cached = File(app.cacheDir, "updates/old.apk").apply { parentFile!!.mkdirs(); writeText("x") }
        compose.onNodeWithText("清除缓存").performScrollTo().performClick()
        rule.waitForText("将清除所有缓存数据")
        compose.onNodeWithText("取消").performClick()
        // Cancelling the confirmation must leave the file in place.
        assertTrue(cached.exists())
        compose.onNodeWithText("清除缓存").performScrollTo().performClick()
        compose.onNodeWithText("清除").performClick()
        compose.waitForIdle()
        // isNullOrEmpty accepts both an emptied cache directory and a removed one, where listFiles
        // returns null.
        assertTrue(app.cacheDir.listFiles().isNullOrEmpty())
    }

    @Test
    fun deleteAccount_wrongCodeKeepsAccount_rightCodeEndsSession_signingInAgainKeepsCases() {
        // AppRule signs the seed user in by default, so a token exists; it is kept to prove
        // afterwards that the server rejects it.
        val token = runBlocking { app.tokenStore.getAccessToken()!! }
        openSettings()
        compose.onNodeWithText("注销账号").performClick()
        rule.waitForText("获取验证码")
        compose.onNodeWithText("获取验证码").performClick()
        // Scene 5 is the delete-account code; smsCode waits up to 10 seconds for it to appear on
        // the server's console.
        val code = rule.server.smsCode(SEED_MOBILE, 5)
        // Always enters a code that differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        compose.onNode(hasSetTextAction()).performTextInput(if (code == "000000") "111111" else "000000")
        // The label appears more than once on this screen; index 1 picks the second match, which
        // the test taps to submit.
        compose.onAllNodesWithText("注销账号")[1].performClick()
        compose.onNodeWithText("确认注销").performClick()
        rule.waitForText("不正确", substring = true)
        val repo = AuthRepository(app.tokenStore)
        // Replacing rather than appending clears the wrong code left by the first attempt.
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onAllNodesWithText("注销账号")[1].performClick()
        compose.onNodeWithText("确认注销").performClick()
        rule.waitForText("开始使用")
        // An envelope code of 401 means the server no longer accepts the old access token.
        assertEquals(401, rule.server.codeFor(token))
        // Within the 14-day cooling-off, signing in again cancels the deletion and keeps the data.
        assertTrue(runBlocking { repo.passwordLogin(SEED_MOBILE, SEED_PASSWORD).isSuccess })
        // Expects the seed user's 26 cases to survive, proving that signing in within the
        // cooling-off period kept the data.
        assertEquals(26L, runBlocking { CaseRepository().statusCounts() }.getOrThrow().total)
    }

    @Test
    fun about_showsVersion_manualCheckUpToDateToasts() {
        awaitUpdateSettled()
        openFromDrawer("关于")
        // The installed build reports version code 9, one below the 10 that UpdateJobTest's server
        // announces.
        rule.waitForText("版本 1.0.0 (9)")
        compose.onNodeWithText("检查更新").performClick()
        // The check result arrives asynchronously, so the latest toast is polled instead of being
        // read once.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "\u5df2\u662f\u6700\u65b0\u7248\u672c" }
    }

    @Test
    fun desktopGuide_showsThisAppsRows_copyPutsLinkOnClipboard() {
        openFromDrawer("帮助 · 电脑端")
        rule.waitForText("批量扫描与归档")
        // The guide must list this app's rows, and no text anywhere may contain 账单.
        assertTrue(has("待办提醒 · 日程 · 随手查阅") && !has("账单", true))
        compose.onNodeWithText("复制").performScrollTo().performClick()
        var clip: android.content.ClipData? = null
        // The clipboard is read inside onActivity and carried out through the captured var.
        rule.scenario.onActivity { clip = (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip }
        assertEquals("https://desktop-app.example/download", clip!!.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
    }
}

/** The update check and download with a newer release on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    @get:Rule
    val rule = AppRule(true, "--latest-version-code", "10")
    private val compose get() = rule.compose

    @Test
    fun aboutCheck_showsDialog_downloadWithProgress_opensInstaller() {
        awaitUpdateSettled()
        rule.launch()
        // The update dialog appears at launch without a manual check.
        rule.waitForText("发现新版本", substring = true)
        compose.onNodeWithText("稍后").performClick()
        // Dismissing returns the shared state to Idle, so the later manual check starts from a
        // clean state.
        compose.waitUntil(5_000) { AppUpdateManager.state.value == UpdateState.Idle }
        rule.waitForText("张", substring = true)
        compose.onAllNodesWithText("张", substring = true)[0].performClick()
        compose.onNodeWithText("关于").performClick()
        compose.onNodeWithText("检查更新").performClick()
        rule.waitForText("发现新版本", substring = true)
        // Synchronized because the collector appends on an IO thread while the test thread reads
        // the list.
        val seen = java.util.Collections.synchronizedList(mutableListOf<UpdateState>())
        // Records every emitted state, so a brief Downloading state is caught even if the download
        // ends before the UI can be polled.
        val watch = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { AppUpdateManager.state.collect { seen += it } }
        compose.onNodeWithText("立即更新").performClick()
        rule.waitForText("立即安装")
        // Cancelling the collector before the assertion stops the list from growing while it is
        // read.
        watch.cancel()
        assertTrue(seen.any { it is UpdateState.Downloading })
        compose.onNodeWithText("立即安装").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Showing the install button implies ReadyToInstall; any other state makes this cast throw
        // and fails the test.
        val apk = (AppUpdateManager.state.value as UpdateState.ReadyToInstall).apk
        // The installer must receive a content URI from the app's FileProvider authority, not a
        // file path.
        assertEquals(FileProvider.getUriForFile(app, "com.ralreza.richlegai.fileprovider", apk), intent.data)
        assertTrue(apk.length() > 0)
    }
}

/** The forced update: below minSupportedVersionCode the update dialog stays. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateJobTest {
    @get:Rule
    val rule = AppRule(true, "--latest-version-code", "10", "--min-supported-version-code", "10")

    @Test
    fun forcedUpdate_cannotBeDismissed() {
        awaitUpdateSettled()
        rule.launch()
        rule.waitForText("需要更新到新版本")
        // A forced update offers no later button.
        assertTrue(rule.compose.onAllNodesWithText("稍后").fetchSemanticsNodes().isEmpty())
        rule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.compose.waitForIdle()
        rule.waitForText("需要更新到新版本")
        // Back neither closes the dialog nor changes the state, which stays Available.
        assertTrue(AppUpdateManager.state.value is UpdateState.Available)
    }
}
