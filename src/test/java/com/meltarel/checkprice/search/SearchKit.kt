package com.meltarel.checkprice.search

import android.net.ConnectivityManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Test kit of the search tests: MainActivity on the stub server's catalogue, waits, navigation. */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** The stub server starts before the activity does. */
fun appRule(rule: AppRule = createAndroidComposeRule<MainActivity>()): RuleChain =
    RuleChain.outerRule(TestRule { base, _ -> TestServer.start(); base }).around(rule)

fun AppRule.waitFor(m: SemanticsMatcher) =
    waitUntil(20_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

/** Brings the app to Home: a network comes up for a first start's loading screen; the update offer is put away. */
fun AppRule.home() {
    val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
    runOnUiThread { connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
    waitUntil(60_000) { onAllNodes(hasContentDescription("Search")).fetchSemanticsNodes().isNotEmpty() }
    if (onAllNodes(hasText(strings.updateLater)).fetchSemanticsNodes().isNotEmpty())
        onNodeWithText(strings.updateLater).performClick()
}

fun AppRule.tab(name: String) = onNodeWithContentDescription(name).performClick()

fun AppRule.search(text: String) =
    onNodeWithContentDescription(strings.searchFieldLabel).performTextReplacement(text)

fun AppRule.product(barcode: String, shop: String): Product =
    runBlocking { ProductDatabase.getDatabase(activity).productDao.getProductsByBarCode(barcode).first { it.shop_name == shop } }

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
