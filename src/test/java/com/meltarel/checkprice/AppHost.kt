package com.meltarel.checkprice

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.meltarel.checkprice.view.ui.theme.strings
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (its host), not a test: README's start command runs it.
 * Starts the data-server stand-in, launches MainActivity, lets the host's network come up, waits until
 * the catalogue is loaded and Home shows (the update offer put away), then prints the screen's texts
 * and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class AppHost {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = appRule(rule)

    @Test
    fun start() {
        rule.home()
        rule.waitUntil(120_000) { rule.onAllNodesWithText(strings.homeTitle).fetchSemanticsNodes().isNotEmpty() }
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true)
        println("=== MainActivity shows ===")
        roots.fetchSemanticsNodes().forEachIndexed { i, root ->
            // Windows over the activity's own (a dialog, a popup) come after it.
            if (i > 0) println("--- window ${i + 1} ---")
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
                .forEach { println(it) }
        }
        File("target/app-screen.png").outputStream().use {
            roots[0].captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("=== the activity's window written to target/app-screen.png ===")
    }
}
