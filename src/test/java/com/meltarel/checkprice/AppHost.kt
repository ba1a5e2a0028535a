package com.meltarel.checkprice

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import android.net.ConnectivityManager
import androidx.compose.ui.test.onAllNodesWithText
import com.meltarel.checkprice.view.ui.theme.strings
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (its host), not a test: README's start command runs it.
 * Starts the data-server stand-in, launches MainActivity, waits until the catalogue is loaded and Home shows, then prints the
 * screen's texts and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    private val server = TestRule { base, _ -> TestServer.start(); base }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(server).around(rule)

    @Test
    fun start() {
        // The host's network comes up, as a device's does: the loading screen starts its load.
        val connectivity = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java))
        rule.runOnUiThread { connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
        rule.waitUntil(120_000) { rule.onAllNodesWithText(strings.homeTitle).fetchSemanticsNodes().isNotEmpty() }
        val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
                .toList()
        }
        println("=== MainActivity shows ===")
        texts.forEach { println(it) }
        File("target/app-screen.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("=== screen written to target/app-screen.png ===")
    }
}
