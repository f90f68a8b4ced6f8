/*
 * Test harness for whole-app tests. StandInServer runs a Node server as a child process on a free
 * port and scrapes its stdout for the chosen port and the SMS codes it prints. AppRule chains that
 * server, a session step that points the app's environment store at the server and optionally
 * signs in, an empty Compose rule, and a closer for the launched activity, in that order: the
 * session step needs the server's port, and the activity must close before the Compose rule ends.
 * Relay sits between app and server to hold one chosen request or answer matching ones with HTTP
 * 500.
 */
package com.ralreza.richlegai.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.RichLegaiApp
import com.ralreza.richlegai.data.network.ApiEnvironment
import com.ralreza.richlegai.data.repository.AuthRepository
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** The seed user of stubs/server/seed.json. */
const val SEED_MOBILE = "13800138000"
const val SEED_PASSWORD = "Passw0rd!"

/**
 * Starts the stand-in backend (stubs/server/server.js) on a free loopback port for one test, with
 * [args] passed on (e.g. "--token-ttl", "1"), and reads its console: the port it listens on and the
 * SMS codes it "sends" (`SMS <mobile> <scene> <code>`).
 */
class StandInServer(private vararg val args: String) : ExternalResource() {
    /**
     * Set in before(); the other members assume before() has run.
     */
    private lateinit var process: Process
    /**
     * Keyed "mobile/scene"; concurrent because the reader thread writes while the test thread
     * removes.
     */
    private val smsCodes = ConcurrentHashMap<String, String>()
    /**
     * Released once the LISTENING line has supplied the port.
     */
    private val listening = CountDownLatch(1)
    var port = 0
        private set

    /**
     * Only valid after before() has set the port; until then it points at port 0.
     */
    val baseUrl: String get() = "http://127.0.0.1:$port/app-api/"

    public override fun before() {
        // Port 0 lets the server pick a free port and report it on stdout; stderr is appended to a
        // log file so it never blocks the child process.
        process = ProcessBuilder(listOf("node", "stubs/server/server.js", "--port", "0") + args)
            .redirectError(ProcessBuilder.Redirect.appendTo(File("target/stand-in-server.log")))
            .start()
        // A daemon thread does not keep the JVM alive, and reading continuously keeps the child's
        // stdout pipe from filling.
        Thread {
            process.inputStream.bufferedReader().forEachLine { line ->
                val parts = line.trim().split(" ")
                when (parts.firstOrNull()) {
                    "LISTENING" -> { port = parts[1].toInt(); listening.countDown() }
                    "SMS" -> smsCodes["${parts[1]}/${parts[2]}"] = parts[3]
                }
            }
        }.apply { isDaemon = true }.start()
        // Fails the test setup if no LISTENING line arrives within 20 seconds.
        check(listening.await(20, TimeUnit.SECONDS)) { "stand-in server did not start" }
    }

    public override fun after() {
        process.destroy()
        // Waits at most 5 seconds so teardown cannot hang on a stuck process.
        process.waitFor(5, TimeUnit.SECONDS)
    }

    /** Asks the stand-in who [token] belongs to; the envelope's code tells whether it still counts. */
    fun codeFor(token: String): Int {
        val conn = URL("${baseUrl}member/auth/get-permission-info").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        // inputStream throws on an HTTP error status, so only an HTTP-success reply reaches the
        // parse.
        val body = conn.inputStream.bufferedReader().readText()
        // Takes the first "code" number in the JSON body; !! throws if the body has none.
        return Regex("\"code\"\\s*:\\s*(\\d+)").find(body)!!.groupValues[1].toInt()
    }

    /** The last code the server sent to [mobile] for [scene] (1 login, 4 reset, 5 delete account). */
    fun smsCode(mobile: String, scene: Int): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // remove consumes the code, so a later call waits for a freshly sent one instead of
            // returning a stale code.
            smsCodes.remove("$mobile/$scene")?.let { return it }
            // Polls every 20 ms until the 10-second deadline.
            Thread.sleep(20)
        }
        error("no SMS code for $mobile scene $scene")
    }
}

/** The application Robolectric created for this test. */
val app: RichLegaiApp get() = ApplicationProvider.getApplicationContext()

/**
 * The host's part for a test of the whole app: a fresh stand-in, the app pointed at it through its
 * own environment setting (CUSTOM), no saved session (or the seed user's, with [signedIn]); [launch]
 * then starts MainActivity as Android would, observed through [compose].
 */
class AppRule(private val signedIn: Boolean = true, vararg serverArgs: String) : TestRule {
    // The vararg is spread onward, so the server sees exactly the flags the test passed.
    val server = StandInServer(*serverArgs)
    // Empty because the activity is started later through ActivityScenario, not by the rule.
    val compose: ComposeTestRule = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>
        private set

    private val session = object : ExternalResource() {
        override fun before() {
            runBlocking {
                // Points the app at this test's server through the app's own environment setting.
                ApiEnvironment.save(app.envStore, ApiEnvironment.CUSTOM, server.baseUrl)
                // Clearing tokens keeps a session left by an earlier test out of this one.
                app.tokenStore.clear()
                // getOrThrow fails setup if the seed sign-in does not succeed.
                if (signedIn) AuthRepository(app.tokenStore).passwordLogin(SEED_MOBILE, SEED_PASSWORD).getOrThrow()
            }
        }
    }

    private val close = object : ExternalResource() {
        override fun after() {
            // Tests that never call launch leave scenario uninitialised, hence the guard.
            if (::scenario.isInitialized) scenario.close()
        }
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(server).around(session).around(compose).around(close).apply(base, description)

    /** Starts MainActivity (with [intent], e.g. a tapped notification's) and lets it settle. */
    fun launch(intent: android.content.Intent? = null): ActivityScenario<MainActivity> {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        // Waiting for idle lets the first composition settle before the test queries nodes.
        compose.waitForIdle()
        return scenario
    }

    /** Waits until [text] shows (as a whole text, or part of one with [substring]). */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        // Polls the same unmerged-tree check as the tests' own has and shown helpers, throwing
        // after the timeout.
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Draws the activity's window into target/screenshots/[name].png. */
    fun screenshot(name: String): File {
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Uses the decor view's current size, so it needs a laid-out window.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file
    }
}

/**
 * A loopback relay between the app and [server] that sets the order and outcome of requests: the
 * next one whose path and query match [hold] waits until [release], and any that matches [fail] is
 * answered with HTTP 500. [use] points the app at it.
 */
class Relay(private val server: StandInServer) : ExternalResource() {
    /**
     * Volatile because server worker threads read it while the test thread sets it.
     */
    @Volatile var fail: Regex? = null
    @Volatile private var held: Regex? = null
    /**
     * The latches start at zero, so awaitHeld and release return at once if hold was never called.
     */
    private var arrived = CountDownLatch(0)
    private var gate = CountDownLatch(0)
    private var answered = CountDownLatch(0)
    private lateinit var http: HttpServer

    override fun before() {
        // Port 0 picks a free loopback port, which use() reads back.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool means a held request blocks only its own thread while other requests
            // pass through.
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            // The exchange is closed whether relaying succeeds or throws.
            createContext("/") { exchange -> try { relay(exchange) } finally { exchange.close() } }
            start()
        }
    }

    override fun after() = http.stop(0)

    /**
     * Overrides the environment AppRule saved, so it must be called after the session setup and
     * before the app sends requests.
     */
    fun use() = runBlocking { ApiEnvironment.save(app.envStore, ApiEnvironment.CUSTOM, "http://127.0.0.1:${http.address.port}/app-api/") }

    /**
     * Fresh latches come first and the pattern last, so a request that matches already sees the
     * new latches.
     */
    fun hold(pattern: Regex) { arrived = CountDownLatch(1); gate = CountDownLatch(1); answered = CountDownLatch(1); held = pattern }

    fun awaitHeld() = check(arrived.await(10, TimeUnit.SECONDS)) { "no request held" }

    /** Lets the held request through, waits until it is answered, and gives the answer time to land on the main thread. */
    fun release() {
        gate.countDown()
        check(answered.await(10, TimeUnit.SECONDS)) { "held request not answered" }
        val end = System.currentTimeMillis() + 500
        // Runs the main looper for about 500 ms in 10 ms steps so callbacks posted by the response
        // handling execute.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun relay(exchange: HttpExchange) {
        val target = exchange.requestURI.toString()
        // Matches against the path and query, not only the path.
        val isHeld = held?.containsMatchIn(target) == true
        // Clearing held at once means only the first matching request waits; the 10-second
        // timeout's result is ignored, so an unreleased request proceeds after it.
        if (isHeld) { held = null; arrived.countDown(); gate.await(10, TimeUnit.SECONDS) }
        try {
            // A length of -1 sends the status with no body.
            if (fail?.containsMatchIn(target) == true) return exchange.sendResponseHeaders(500, -1)
            val conn = URL("http://127.0.0.1:${server.port}$target").openConnection() as HttpURLConnection
            conn.requestMethod = exchange.requestMethod
            // Copies every request header, including Authorization, so the server sees the app's
            // session.
            exchange.requestHeaders.forEach { (name, values) -> values.forEach { conn.addRequestProperty(name, it) } }
            val body = exchange.requestBody.readBytes()
            if (body.isNotEmpty()) { conn.doOutput = true; conn.outputStream.use { it.write(body) } }
            // For error statuses the body comes from errorStream, since inputStream throws; no
            // stream yields an empty body.
            val reply = (if (conn.responseCode >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            conn.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
            // An empty reply is sent as no body; otherwise the exact length is declared.
            exchange.sendResponseHeaders(conn.responseCode, if (reply.isEmpty()) -1 else reply.size.toLong())
            exchange.responseBody.write(reply)
        } finally {
            // In finally so release() does not wait out its timeout when forwarding throws.
            if (isHeld) answered.countDown()
        }
    }
}
