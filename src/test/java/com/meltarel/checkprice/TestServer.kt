package com.meltarel.checkprice

import android.net.ConnectivityManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.view.ui.theme.strings
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Starts the data-server stand-in (stubs/server) on 127.0.0.1 with stubs/data and points the app at it. */
object TestServer {
    private var server: HttpServer? = null

    fun start(): String {
        val s = server ?: DataServer.start(0, Path.of("stubs/data")).also { server = it }
        Settings.dataServer = DataServer.url(s)
        return Settings.dataServer
    }

    /** Points the app at a port where nothing listens, as with no internet. */
    fun down() {
        Settings.dataServer = "http://127.0.0.1:9"
    }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** MainActivity's [rule], after [before] has run (by default the stub server comes up). */
fun appRule(rule: AppRule, before: () -> Unit = { TestServer.start() }): RuleChain =
    RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                before()
                base.evaluate()
            }
        }
    }.around(rule)

/** The host's network comes up, as a device's does: a first start's loading screen begins its load. */
fun AppRule.networkUp() {
    val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
    runOnUiThread { connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
}

/** Brings the app to Home: a first start's network comes up, the tabs show, the update offer is put away. */
fun AppRule.home() {
    networkUp()
    waitUntil(60_000) { onAllNodes(hasContentDescription("Search")).fetchSemanticsNodes().isNotEmpty() }
    if (onAllNodes(hasText(strings.updateLater)).fetchSemanticsNodes().isNotEmpty())
        onNodeWithText(strings.updateLater).performClick()
}

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
