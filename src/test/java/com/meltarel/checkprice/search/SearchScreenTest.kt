/*
 * Compose UI tests of the search tab from MainActivity through appRule, checked by the spoken
 * summaries of result rows. rows() reads these summaries top to bottom from clickable nodes whose
 * description contains " at ". The first test covers grouping, adding from a row, sorting and
 * filters, and shows that a filter stays on across new queries until it is reset. The second
 * covers the start state, recents and both not-found screens.
 */
package com.meltarel.checkprice.search

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import androidx.compose.ui.test.performScrollTo
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.home
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search by typed text in the catalogue of the data-server stub, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = appRule(rule)

    /** The result rows' spoken summaries, top to bottom. */
    private fun rows() = rule.onAllNodes(hasClickAction() and hasContentDescription(" at ", substring = true))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.ContentDescription].first() }

    /**
     * The opt-in is needed for performCustomAccessibilityActionWithLabel.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun typedTextGivesGroupedNotedRowsThatSortFilterAndReset() {
        rule.home()
        rule.tab("Search")
        rule.search("milk")
        rule.waitFor(hasText(strings.productsFor(2, "milk")))
        // Two products (5 and 3 shops), each shown at its cheapest shop, cheapest first.
        assertEquals(2, rows().size)
        // The row's description ends with the cheapest-of-three note, lowercased as the summary
        // writes it.
        assertTrue(rows()[0].startsWith("Milk, Soplis") && rows()[0].endsWith(strings.cheapestOf(3).lowercase()))
        // The row's custom accessibility action adds the product to the list without opening the
        // card.
        rule.onNode(hasContentDescription("Milk, Soplis", substring = true))
            .performCustomAccessibilityActionWithLabel(strings.addToListShort)
        rule.waitFor(hasContentDescription(strings.inYourList, substring = true))

        rule.onNodeWithText(strings.filterLowest).performClick()
        // After the lowest-price chip is tapped, sorting by most shops puts the five-shop product
        // first.
        rule.onNodeWithText(strings.sortMostShops).performClick()
        rule.waitForIdle()
        assertTrue(rows()[0].startsWith("Milk, Sante"))

        // Shop filter: Sante is dearer at Goodwill than at Carrefour.
        rule.onNodeWithText(strings.filterAllShops).performClick()
        rule.onNodeWithText("Goodwill").performClick()
        rule.waitFor(hasContentDescription("cheaper at carrefour", substring = true))

        // Buckwheat is not sold at Goodwill: the filter hides everything until Reset.
        rule.search("buckwheat")
        rule.waitFor(hasText(strings.noFilterMatches))
        rule.onNodeWithText(strings.resetFilters).performClick()
        rule.waitFor(hasContentDescription("Buckwheat", substring = true))
        // The in-three-shops filter also leaves buckwheat with no match.
        rule.onNodeWithText(strings.filterInShops(3)).performClick()
        rule.waitFor(hasText(strings.noFilterMatches))
    }

    @Test
    fun startStateSearchesPopularQueryAndNothingFoundOffersWaysOn() {
        rule.home()
        rule.tab("Search")
        // After "mi" is typed, the popular label must still be on screen to be clicked.
        rule.search("mi")
        // A popular label searches its stored query ("Sulguni cheese" → "sulguni").
        rule.waitFor(hasText("Sulguni cheese", substring = true))
        rule.onNodeWithText("Sulguni cheese", substring = true).performScrollTo().performClick()
        rule.waitFor(hasContentDescription("Sulguni, Sante", substring = true))
        rule.onNodeWithContentDescription(strings.searchFieldLabel).assert(hasText("sulguni"))
        rule.onNodeWithContentDescription(strings.clearSearch).performClick()
        // Clearing the field shows the recent section, which now holds the query just searched.
        rule.waitFor(hasText(strings.recent.uppercase()))
        rule.onNodeWithText("sulguni").assertExists()

        rule.search("zzqx")
        // Text with no match gives the no-results screen with its tips.
        rule.waitFor(hasText(strings.noResultsTitle("zzqx")))
        rule.onNodeWithText(strings.tipSpelling, substring = true).assertExists()
        rule.onNodeWithText(strings.scanInstead).assertExists()

        // A 13-digit code missing from the catalogue gets the scan not-found screen rather than
        // the no-results one.
        rule.search("4869999999999")
        rule.waitFor(hasText(strings.notFoundScanTitle))
        rule.onNodeWithText(strings.scanAgain).assertExists()
        rule.onNodeWithText(strings.searchByName).performClick()
        rule.waitFor(hasText(strings.typeToSearch))
    }
}
