package com.meltarel.checkprice.shell

import android.net.ConnectivityManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** A first start (nothing loaded): loading screen, no internet, Retry, then Home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = appRule(rule) { TestServer.down() }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun firstStartFailsWithoutInternetThenRetryLoadsAndOpensHome() {
        val connectivity = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java))
        fun networkUp(callbacks: Collection<ConnectivityManager.NetworkCallback>) =
            rule.runOnUiThread { callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
        rule.onNodeWithText(strings.descriptionText).assertExists()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()

        // A network comes up but the data server cannot be reached: the load fails into "no internet".
        networkUp(connectivity.networkCallbacks.toList())
        rule.waitForIdle()
        rule.waitUntil(20_000) { shown(strings.noInternet) }

        // Retry waits for a network, then loads the catalogue and opens Home.
        TestServer.start()
        val before = connectivity.networkCallbacks.toSet()
        rule.onNodeWithText(strings.updateRetry).performClick()
        rule.waitUntil(10_000) { (connectivity.networkCallbacks - before).isNotEmpty() }
        networkUp(connectivity.networkCallbacks - before)
        // Wi-Fi and mobile data come up too: neither starts a second load.
        networkUp(before)
        networkUp(before)
        rule.waitUntil(60_000) { shown(strings.homeTitle) }
        rule.onNodeWithText(strings.descriptionText).assertDoesNotExist()
        assertEquals("tbilisi|en", loadedCity(rule.activity))
        // A load of our own runs after any queued one: with it, two loads have finished.
        runBlocking { prePopulateDbVersion(rule.activity) }
        assertEquals(2, CityLoad.loaded.value)
    }
}
