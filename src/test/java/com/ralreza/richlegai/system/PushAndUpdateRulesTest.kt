/*
 * Checks PushNavigation's payload parsing and AppUpdateManager's update states without any UI.
 * Each update check runs against a fresh server started with version flags. checkAgainst points
 * the CUSTOM environment at that server, and check waits out any earlier check, starts one and
 * waits again. The server is stopped afterwards whatever happens. AppUpdateManager's state is
 * process-wide and carries from one check to the next, which the update test relies on.
 */
package com.ralreza.richlegai.system

import com.ralreza.richlegai.data.network.ApiEnvironment
import com.ralreza.richlegai.data.push.PushNavigation
import com.ralreza.richlegai.data.update.AppUpdateManager
import com.ralreza.richlegai.data.update.UpdateState
import com.ralreza.richlegai.testing.StandInServer
import com.ralreza.richlegai.testing.app
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the push and update jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PushAndUpdateRulesTest {
    @Test
    fun payload_parseResolveAndUnknownTargets() {
        val todo = """{"title":"开庭","body":"明天","target":"todo","id":7}"""
        assertEquals("开庭" to "明天", PushNavigation.parseTitleBody(todo))
        assertEquals("todo_detail/7", PushNavigation.resolveFromPayload(todo))
        assertEquals("case_detail/3", PushNavigation.resolveFromPayload("""{"target":"case","id":"3"}"""))
        assertEquals("notifications", PushNavigation.resolveFromPayload("""{"target":"notifications"}"""))
        // Unknown target, a todo without id, and text that isn't JSON open nothing.
        assertEquals(null, PushNavigation.resolveFromPayload("""{"target":"bill","id":1}"""))
        assertEquals(null, PushNavigation.resolveFromPayload("""{"target":"todo"}"""))
        assertEquals(null, PushNavigation.resolveFromPayload("hello"))
        assertEquals(null to null, PushNavigation.parseTitleBody("hello"))
        // A blank title counts as missing while the body is kept.
        assertEquals(null to "b", PushNavigation.parseTitleBody("""{"title":" ","body":"b"}"""))
    }

    /**
     * before starts the server and the finally block's after stops it, even when the check throws.
     */
    private fun checkAgainst(vararg args: String, manual: Boolean = true): UpdateState {
        val server = StandInServer(*args)
        server.before()
        try {
            runBlocking { ApiEnvironment.save(app.envStore, ApiEnvironment.CUSTOM, server.baseUrl) }
            return check(manual)
        } finally {
            server.after()
        }
    }

    /**
     * Waiting first keeps a check still running from an earlier test from being taken as this
     * check's result.
     */
    private fun check(manual: Boolean): UpdateState {
        awaitUpdateSettled()
        AppUpdateManager.check(manual)
        awaitUpdateSettled()
        return AppUpdateManager.state.value
    }

    @Test
    fun update_forcedOptionalUpToDateAndErrors() {
        // With these flags the update is forced, and dismissing it leaves it available.
        val forced = checkAgainst("--latest-version-code", "11", "--min-supported-version-code", "10")
        assertEquals(true, (forced as UpdateState.Available).forced)
        AppUpdateManager.dismiss()
        assertTrue(AppUpdateManager.state.value is UpdateState.Available)
        // A forced update doesn't go away by dismissing, but a newer check may replace it.
        val optional = checkAgainst("--latest-version-code", "10")
        assertEquals(false, (optional as UpdateState.Available).forced)
        AppUpdateManager.dismiss()
        // Dismissing an optional update returns the state to Idle.
        assertEquals(UpdateState.Idle, AppUpdateManager.state.value)
        // With the server's default versions an automatic check finds nothing newer, and the false
        // in UpToDate matches the non-manual call.
        assertEquals(UpdateState.UpToDate(false), checkAgainst(manual = false))
        // No server at the address: an error, reported only to a manual check.
        runBlocking { ApiEnvironment.save(app.envStore, ApiEnvironment.CUSTOM, "http://127.0.0.1:9/app-api/") }
        val error = check(true)
        // The error state records that the check was manual.
        assertTrue(error is UpdateState.Error && error.manual)
    }
}

/**
 * AppUpdateManager lives as long as the process, which here spans tests: a check an earlier test's
 * start made may still be running, and a new check waits for it to end.
 */
internal fun awaitUpdateSettled() {
    // Polls every 20 ms for up to 20 seconds while the state is Checking or Downloading; on
    // timeout it returns quietly and leaves the caller's assertions to fail.
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline &&
        AppUpdateManager.state.value.let { it is UpdateState.Checking || it is UpdateState.Downloading }) Thread.sleep(20)
}
