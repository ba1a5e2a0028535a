package com.meltarel.checkprice.basket

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.back
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.PlaceKind
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Basket tab from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class BasketTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = basketRule(rule)

    @Test
    fun basketGroupsByShopOpensRemovesClearsAndKeepsEachCitysOwn() {
        // A start place in Vake, next to Nikora's first branch.
        UserPlace.set(rule.activity, "tbilisi", Place(41.7110, 44.7560, "Vake", PlaceKind.Address))
        rule.add(MILK, "nikora")
        rule.add(MILK, "nikora", 2)
        rule.add(RYE, "agrohub")
        rule.openBasket()
        // Two products, quantities 3 + 1; the cheapest plan buys the milk at Carrefour, the rye at Agrohub.
        rule.waitText(strings.basketCounts(2, 4))
        rule.waitText(strings.nearestBranch("16 Guramishvili Ave", ""), substring = true)
        rule.onNodeWithContentDescription("Carrefour, 3 items, 12 lari 45 tetri").assertExists()
        rule.onNodeWithContentDescription("Agrohub, 1 item", substring = true).assertExists()

        rule.onNodeWithContentDescription("Milk, Sante 3.2%, 1 l, 3 pieces", substring = true).performClick()
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText(strings.basketTitle).assertDoesNotExist() }.isSuccess }
        rule.back()
        rule.onNodeWithContentDescription(strings.removeItemNamed("Bread, Agrohub Rye, 400 g")).performClick()
        rule.waitText(strings.basketCounts(1, 3))

        // Another city has its own, empty basket.
        rule.runOnUiThread { AppCity.set("yerevan") }
        rule.waitText(strings.emptyItemslist)
        rule.runOnUiThread { AppCity.set("tbilisi") }
        rule.waitText(strings.basketCounts(1, 3))

        rule.onNodeWithText(strings.removeAll).performClick()
        rule.onNodeWithText(strings.removeAllTitle).assertExists()
        rule.onNode(hasText(strings.removeAll) and hasAnyAncestor(isDialog())).performClick()
        rule.waitText(strings.emptyItemslist)
        rule.onNodeWithText(strings.findProducts).performClick()
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText(strings.emptyItemslist).assertDoesNotExist() }.isSuccess }
    }
}
