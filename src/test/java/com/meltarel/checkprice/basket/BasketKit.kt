package com.meltarel.checkprice.basket

import android.net.ConnectivityManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.BasketRepository
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Test kit of the basket tests: MainActivity on the stub server, basket filling, waits. */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

const val MILK = "4860003100123"
const val RYE = "4860311000726"
const val NESCAFE = "7613035585131"

/** Sold at Nikora only, under a shop code. */
const val BANANAS = "5507"

/** A screen tall enough for the whole basket list. */
const val TALL = "w400dp-h2000dp"

/** The stub server starts before the activity does; the first-run city question counts as answered. */
fun appRule(rule: AppRule = createAndroidComposeRule<MainActivity>()): RuleChain =
    RuleChain.outerRule(TestRule { base, _ ->
        TestServer.start()
        AppCity.init(ApplicationProvider.getApplicationContext())
        AppCity.markAsked()
        base
    }).around(rule)

/** Waits for the catalogue, then adds its product [barcode] at [shop] through the app's basket. */
fun AppRule.add(barcode: String, shop: String, quantity: Int = 1) {
    waitUntil(120_000) { loadedCity(activity) != null }
    runBlocking {
        val p = ProductDatabase.getDatabase(activity).productDao.getProductsByBarCode(barcode).first { it.shop_name == shop }
        BasketRepository.get(activity).add(p, quantity)
    }
}

/** A network comes up for the first start's loading screen, the update offer is put away, the Basket tab opens. */
fun AppRule.openBasket() {
    val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
    runOnUiThread { connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
    waitUntil(60_000) { onAllNodes(hasContentDescription("Basket", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    if (onAllNodes(hasText(strings.updateLater)).fetchSemanticsNodes().isNotEmpty())
        onNodeWithText(strings.updateLater).performClick()
    onNodeWithContentDescription("Basket", substring = true).performClick()
    waitForIdle()
}

fun AppRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
