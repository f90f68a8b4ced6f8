/*
 * A Robolectric test used as a launcher rather than a check. The JUnit rule prepares the session
 * and starts the activity, and the test waits for either of two start screens. It then captures
 * the screen and dumps every semantics text. It asserts nothing beyond the wait succeeding.
 */
package com.ralreza.richlegai

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import com.ralreza.richlegai.testing.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a person would meet it (README's start command): the stand-in backend, the app
 * pointed at it through its own environment setting, MainActivity under Robolectric. It saves a
 * screenshot to target/screenshots/launch.png and prints the texts on screen.
 * `-Dlaunch.signedIn=true` starts with the seed user's session.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LaunchApp {
    /**
     * The system property is read once when the rule is built; any value except "true" starts
     * signed out.
     */
    @get:Rule
    val rule = AppRule(signedIn = System.getProperty("launch.signedIn") == "true")

    @Test
    fun launch() {
        rule.launch()
        // Finishes as soon as either text appears and fails with a timeout after 15 seconds, so it
        // covers both sign-in states.
        rule.compose.waitUntil(15_000) {
            listOf("开始使用", "工具").any { rule.compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
        val shot = rule.screenshot("launch")
        // Walks down from every root, so a parent's text comes before its children's text, in tree
        // order.
        val texts = rule.compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { collect(it) }
        println("== screenshot: ${shot.absolutePath}")
        println("== texts on screen:")
        texts.forEach { println("  $it") }
    }

    /**
     * Nodes without a Text property contribute nothing but are still searched for their children.
     */
    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { collect(it) }
}
