package com.meltarel.checkprice.basket

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.AppRule
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.home
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.BasketRepository
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain

// Test kit of the basket tests: MainActivity on the stub server, basket filling, waits.

const val MILK = "4860003100123"
const val RYE = "4860311000726"
const val NESCAFE = "7613035585131"

/** Sold at Nikora only, under a shop code. */
const val BANANAS = "5507"

/** A screen tall enough for the whole basket list. */
const val TALL = "w400dp-h2000dp"

/** The stub server starts before the activity does; the first-run city question counts as answered. */
fun basketRule(rule: AppRule): RuleChain = appRule(rule) {
    TestServer.start()
    AppCity.init(ApplicationProvider.getApplicationContext())
    AppCity.markAsked()
}

/** Waits for the catalogue, then adds its product [barcode] at [shop] through the app's basket. */
fun AppRule.add(barcode: String, shop: String, quantity: Int = 1) {
    waitUntil(120_000) { loadedCity(activity) != null }
    runBlocking {
        val p = ProductDatabase.getDatabase(activity).productDao.getProductsByBarCode(barcode).first { it.shop_name == shop }
        BasketRepository.get(activity).add(p, quantity)
    }
}

/** Home as [home] brings it, then the Basket tab opens. */
fun AppRule.openBasket() {
    home()
    onNodeWithContentDescription("Basket", substring = true).performClick()
    waitForIdle()
}

fun AppRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
