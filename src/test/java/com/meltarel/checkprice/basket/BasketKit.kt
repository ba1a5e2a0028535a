package com.meltarel.checkprice.basket

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.model.BasketRepository
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestRule

/** Test kit of the basket tests: MainActivity on the stub server, basket filling, waits. */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

const val MILK = "4860003100123"
const val RYE = "4860311000726"
const val NESCAFE = "7613035585131"

/** The stub server starts before the activity does. */
fun appRule(rule: AppRule = createAndroidComposeRule<MainActivity>()): RuleChain =
    RuleChain.outerRule(TestRule { base, _ -> TestServer.start(); base }).around(rule)

/** Waits for the catalogue, then adds the catalogue's product [barcode] at [shop] through the app's basket. */
fun AppRule.add(barcode: String, shop: String, quantity: Int = 1) {
    waitUntil(120_000) { loadedCity(activity) != null }
    runBlocking {
        val p = ProductDatabase.getDatabase(activity).productDao.getProductsByBarCode(barcode).first { it.shop_name == shop }
        BasketRepository.get(activity).add(p, quantity)
    }
}

fun AppRule.openBasket() {
    waitUntil(60_000) { onAllNodesWithContentDescription("Basket", substring = true).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("Basket", substring = true).performClick()
    waitForIdle()
}

fun AppRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
