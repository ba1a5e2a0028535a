/*
 * Drives the World tab on a 360×760 dp screen using the server's world.json. It covers the
 * ranking, a city's grocery comparison, the base and currency pickers, living-cost sections, and
 * the world lines on Home and the product card. The helpers wait on the unmerged tree, scroll the
 * one scrollable list to a row, and then click.
 */
package com.meltarel.checkprice.world

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.model.CurrencySetting
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.WorldBase
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The World tab, its comparisons and the world lines of Home and the product card, on the stub server's world.json. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class WorldTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /** The server is up and an earlier start stored the catalogue key, so the app opens on Home. */
    @get:Rule
    val chain: RuleChain = appRule(rule) {
        TestServer.start()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("catalogue", Context.MODE_PRIVATE)
            .edit().putString("loaded", "tbilisi|en").commit()
    }

    /** Tests share the app's singletons: each starts from Tbilisi in lari. */
    @Before
    fun tbilisiInLari() {
        WorldBase.set("tbilisi")
        CurrencySetting.set("GEL")
    }

    /**
     * Polls the unmerged tree so text inside merged rows is found. The 30 s allows time for the
     * world data to arrive.
     */
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(30_000) { rule.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun desc(text: String) = hasContentDescription(text, substring = true)

    private fun click(m: SemanticsMatcher) {
        waitFor(m)
        rule.onNode(m).performClick()
    }

    /**
     * Assumes there is one scrollable node on screen. onNode fails if there are more.
     */
    private fun scrollTo(m: SemanticsMatcher) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(m)

    /** Clicks a row of the screen's list once it is scrolled into view. */
    private fun open(m: SemanticsMatcher) {
        scrollTo(m)
        click(m)
    }

    private fun openWorld() = click(hasContentDescription("World"))

    @Test
    fun worldTabRanksEveryCityAndOpensItsGroceryComparison() {
        openWorld()
        // Berlin is 23% dearer and Istanbul 9% cheaper. The base city's own row carries the base
        // labels.
        waitFor(desc(strings.worldDearer("Berlin", 23, "Tbilisi")))
        rule.onNode(desc(strings.worldCheaper("Istanbul", 9, "Tbilisi"))).assertExists()
        rule.onNode(desc("Tbilisi, Georgia · ${strings.worldBaseCity}") and desc(strings.worldBaseSpoken)).assertExists()

        open(desc(strings.worldDearer("Berlin", 23, "Tbilisi")) and hasClickAction())
        // The detail headline adds that 21 products are priced in both cities.
        val headline = desc("${strings.worldDearer("Berlin", 23, "Tbilisi")}, ${strings.worldSameProducts(21)}")
        waitFor(headline)
        // Waits for both basket totals formatted in lari.
        listOf(151.69, 176.5).forEach { waitFor(hasText(Money.Lari.format(it))) }
        // The headings stand in the rows' order: item, base city's price, this city's price, percent.
        val heads = listOf(strings.worldItem, "Tbilisi", "Berlin", strings.worldDiff).map { rule.onNode(hasText(it)).fetchSemanticsNode().boundsInRoot.left }
        // Compares left edges: each heading must lie to the right of the one before it.
        assertTrue(heads.toString(), heads.zipWithNext().all { (a, b) -> a < b })
        // (12.29 − 14.90) / 14.90 ≈ −17.5%, which is shown as 18% cheaper.
        scrollTo(desc("Nutella, 400 g: Tbilisi 14 lari 90 tetri, Berlin 12 lari 29 tetri, 18% cheaper"))
        scrollTo(hasText(strings.worldCompareFootnote("Rewe, Lidl", "2025-06-01")))

        // Berlin made the base: its own comparison shows only the top bar.
        WorldBase.set("berlin")
        // Set from the test thread. The screen follows, and the headline goes once Berlin is the
        // base.
        rule.waitUntil(10_000) { rule.onAllNodes(headline).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(strings.worldGroceries).assertExists()
    }

    @Test
    fun pickedBaseAndCurrencyChangeIndexesAndPrices() {
        openWorld()
        click(hasText(strings.worldComparedWith("Tbilisi")))
        click(hasText("Berlin"))
        // With Berlin as the base, Tbilisi is 1 / 1.23 ≈ 0.81 of Berlin, so it reads 19% cheaper.
        waitFor(desc(strings.worldCheaper("Tbilisi", 19, "Berlin")))
        rule.onNodeWithText(strings.worldSubtitle("Berlin", "₾")).assertExists()

        click(hasText("₾ GEL"))
        // Switching to euros changes the subtitle's symbol and the rows' totals.
        click(hasText("€ EUR"))
        waitFor(hasText(strings.worldSubtitle("Berlin", "€")))
        rule.onNode(desc("Istanbul, Türkiye · ${strings.worldSameProducts(20)}, 23.62 euros")).assertExists()
    }

    @Test
    fun livingSectionRowOpensItsItemComparison() {
        openWorld()
        click(hasText("Transport"))
        open(desc(strings.worldDearer("Belgrade", 60, "Tbilisi")) and hasClickAction())
        // Free public transport and a missing taxi price each get their own wording.
        waitFor(desc("Public transport, one ride: Tbilisi 1 lari, Belgrade ${strings.worldFree}, ${strings.worldSource} survey"))
        rule.onNode(desc("Taxi, 5 km ride: Tbilisi 9 lari, Belgrade ${strings.worldNoData}")).assertExists()
        rule.onNodeWithText("Transport").assertExists()
        scrollTo(hasText(strings.worldLivingCompareFootnote("01.06.2025")))
        // Petrol is 4.87 / 3.05 ≈ 1.60 of the Tbilisi price, so it reads +60%, the same as the
        // section row.
        rule.onNode(desc("Petrol 95, litre: Tbilisi 3 lari 5 tetri, Belgrade 4 lari 87 tetri, ${strings.worldSource} survey, ${strings.worldDiff} +60%")).assertExists()
    }

    @Test
    fun homeCardAndProductCardLeadAbroad() {
        waitFor(desc("${strings.worldTitle}. ${strings.worldDearer("Berlin", 23, "Tbilisi")}"))
        // The Home card shows percent badges, using a minus sign and not a hyphen, plus the base
        // label.
        listOf("+15%", "−9%", strings.worldBase).forEach { rule.onNodeWithText(it, useUnmergedTree = true).assertExists() }
        click(desc(strings.worldTitle) and hasClickAction())
        waitFor(hasText(strings.worldSubtitle("Tbilisi", "₾")))

        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNodeWithContentDescription(strings.searchFieldLabel).performTextReplacement("coffee")
        click(desc("Coffee, Jacobs Monarch") and hasClickAction())
        // The product card is open once its barcode text shows.
        waitFor(hasText("4000508071201", substring = true))
        // The abroad line lists other cities' prices in lari, and opening it leads to the World
        // comparison.
        open(desc("${strings.worldAbroad}: Yerevan 10 lari 61 tetri, Belgrade 10 lari 49 tetri"))
        waitFor(desc(strings.worldDearer("Yerevan", 9, "Tbilisi")))
    }
}
