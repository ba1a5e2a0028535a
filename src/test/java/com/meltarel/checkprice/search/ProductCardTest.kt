/*
 * Compose UI tests that start MainActivity through appRule and reach the product card from a
 * result, Home's recents, an id and a basket row. Nodes are found by texts and content
 * descriptions taken from strings. open waits until a clickable node whose description contains
 * the name exists, then scrolls to the first such node and clicks it. The second test writes
 * straight to Room, History and BasketRepository to make a card whose product has left the
 * catalogue or was never in it.
 */
package com.meltarel.checkprice.search

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.back
import com.meltarel.checkprice.home
import com.meltarel.checkprice.model.BasketRepository
import com.meltarel.checkprice.model.CurrentShop
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A product card opened from a result, Home's recents, an id or a basket row, and acted on, from MainActivity on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ProductCardTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = appRule(rule)

    private fun open(name: String) {
        // Waiting first matters because onFirst fails at once when no node matches yet.
        rule.waitFor(hasClickAction() and hasContentDescription(name, substring = true))
        rule.onAllNodes(hasClickAction() and hasContentDescription(name, substring = true)).onFirst().performScrollTo().performClick()
    }

    @Test
    fun cardFromResultGivesVerdictsAndChoosesAddsStepsRemovesAndOpensBasket() {
        rule.home()
        // The shop is set before searching, so the card's verdicts are measured against it.
        CurrentShop.set("spar")
        rule.tab("Search")
        rule.search("milk")
        open("Milk, Sante")
        rule.waitFor(hasContentDescription(strings.youreIn("Spar"), substring = true))
        rule.back()
        open("Milk, Soplis")
        // The second milk is not sold in the chosen shop, so its card says so instead.
        rule.waitFor(hasContentDescription(strings.verdictNotHere("Spar"), substring = true))

        // Choose Nikora's offer, take two, add; the stepper then edits the list; remove.
        open("Nikora, ")
        // This is the button label with an empty second argument, trimmed, so a substring match
        // finds it whatever follows.
        val add = strings.addToBasket("Nikora", "").trim()
        rule.waitFor(hasText(add, substring = true))
        // Raising the stepper before adding makes the added row's quantity 2, which the list then
        // shows.
        rule.onNodeWithContentDescription(strings.increaseQuantity).performClick()
        rule.onNodeWithText(add, substring = true).performClick()
        rule.waitFor(hasText(strings.removeFromList("Nikora")))
        rule.onNodeWithContentDescription(strings.quantity(2)).assertExists()
        rule.onNodeWithContentDescription(strings.increaseQuantity).performClick()
        rule.waitFor(hasContentDescription(strings.quantity(3)))
        rule.onNodeWithText(strings.removeFromList("Nikora")).performClick()
        // Removing the item from the list brings the add button back.
        rule.waitFor(hasText(add, substring = true))

        rule.onNodeWithContentDescription(strings.openShoppingList, substring = true).performClick()
        rule.waitFor(hasText(strings.basketTitle))
    }

    @Test
    fun cardFromRecentsUnknownIdAndBasketRowWithSingleOfferNotes() {
        rule.home()
        val db = ProductDatabase.getDatabase(rule.activity)
        val ghost = Product(999_999, "Ghost tea, 50 g", 3.0, "", "nikora", "12345", "2025-06-01")
        // The product is seeded into Room and History so that Home's recents list it next to a
        // catalogue product.
        runBlocking { db.productDao.insertOrUpdateProduct(ghost) }
        History.addViewed(rule.product("4860311000726", "agrohub"))
        History.addViewed(ghost)
        rule.waitFor(hasContentDescription("Ghost tea", substring = true))
        // The catalogue loses the product while Home still lists it: the card says not found.
        db.openHelper.writableDatabase.execSQL("DELETE FROM prices WHERE id = 999999")
        open("Ghost tea")
        rule.waitFor(hasText(strings.notFoundScanTitle))
        // The not-found screen's back control is found by its text.
        rule.onNodeWithText(strings.backContentDescription).performClick()
        open("Bread, Agrohub Rye")
        // This bread is sold in only one shop, so the card notes that.
        rule.waitFor(hasText(strings.onlyOneShop))
        rule.back()

        // A basket row whose product the catalogue lacks: the card is built from the row.
        runBlocking { BasketRepository.get(rule.activity).add(Product(888_888, "Homemade jam, 300 g", 7.5, "", "nikora", "", "2025-06-01")) }
        rule.onNodeWithContentDescription("Basket", substring = true).performClick()
        open("Homemade jam")
        rule.waitFor(hasText(strings.cannotCompare))
        // The name shown comes from the basket row.
        rule.onNodeWithText("Homemade jam, 300 g").assertExists()
    }
}
