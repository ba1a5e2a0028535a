/*
 * Drives the Basket tab with Compose test calls under Robolectric to check how plans across shops
 * are ranked and picked. It adds one item and expects the single-shop banner. It then adds a
 * second item whose cheapest shop differs, and checks each plan's spoken description, with savings
 * measured against the dearest plan. Clicking the as-added plan must swap the shop groups shown.
 */
package com.meltarel.checkprice.basket

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Plans across shops in the Basket tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class PlansTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = basketRule(rule)

    @Test
    fun plansRankWithSavingsAgainstTheDearestAndTheCheapestBannerShowsAlone() {
        // Rye is sold only at Agrohub: one plan, already the cheapest.
        rule.add(RYE, "agrohub")
        rule.openBasket()
        rule.waitText(strings.alreadyCheapestOneShop)
        // Milk added at Nikora (4.29) is cheapest at Carrefour (4.15); only Agrohub has both.
        rule.add(MILK, "nikora")
        // The split costs 7.05, so rye at Agrohub is 7.05 − 4.15 = 2.90. The as-added plan is then
        // 4.29 + 2.90 = 7.19, and Agrohub alone is 7.25.
        rule.waitText(strings.cheapestIs("Split: Carrefour + Agrohub", "7.05 ₾"))
        // The single-shop banner must vanish once a second shop makes a split possible.
        rule.onNodeWithText(strings.alreadyCheapestOneShop).assertDoesNotExist()
        rule.onNodeWithText(strings.hasEverything("Agrohub 7.25 ₾")).assertExists()
        // Savings are counted from the dearest plan: 7.25 − 7.05 = 20 tetri and 7.25 − 7.19 = 6
        // tetri. The dearest shows no saving.
        listOf(
            "Split: Carrefour + Agrohub, 2 stops · cheapest overall, 7 lari 5 tetri, save 20 tetri",
            "As you added, 2 stops, 7 lari 19 tetri, save 6 tetri",
            "All at Agrohub, 1 stop, 7 lari 25 tetri, most expensive",
        ).forEach { rule.onNodeWithContentDescription(it).assertExists() }
        // Before any click, the shown plan is the split, whose Carrefour group holds the milk.
        rule.onNodeWithContentDescription("Carrefour, 1 item", substring = true).assertExists()

        rule.onNodeWithContentDescription(strings.planAsAdded, substring = true).performClick()
        // Polls for up to 10 seconds, turning assertion failures into false, until the as-added
        // plan's Nikora group appears.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithContentDescription("Nikora, 1 item", substring = true).assertExists() }.isSuccess }
        // With the as-added plan shown, the split's Carrefour group must be gone.
        rule.onNodeWithContentDescription("Carrefour, 1 item", substring = true).assertDoesNotExist()
    }
}
