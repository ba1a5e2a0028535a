/*
 * Checks that tapping a shop group's open-in link starts a view intent for that shop's page in its
 * delivery service. The helper opened clicks a label and takes the next activity start that
 * Robolectric recorded, so each call consumes one intent. The test first opens the cheapest plan's
 * Glovo link, then switches to the as-added plan and opens its Wolt link.
 */
package com.meltarel.checkprice.basket

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A shop group opens the shop in Wolt or Glovo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class ShopLinkTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = basketRule(rule)

    /**
     * Returns the action and data URI of the intent that the click started. nextStartedActivity
     * removes it from the recorded queue, so a later call sees only later starts.
     */
    private fun opened(label: String): Pair<String?, String?> {
        rule.waitText(label)
        rule.onNodeWithText(label).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return intent.action to intent.dataString
    }

    @Test
    fun shopHeadersOpenTheShopsLinkInItsService() {
        // Milk at Nikora and Nescafé at Carrefour give two shops as added, while the cheapest plan
        // puts both items at Carrefour.
        rule.add(MILK, "nikora")
        rule.add(NESCAFE, "carrefour")
        rule.openBasket()
        // The branch lines load last and push the links down; clicks wait for them.
        rule.waitText(strings.branchesInCity(2))
        // The cheapest plan buys both at Carrefour, linked to Glovo.
        assertEquals(
            Intent.ACTION_VIEW to "https://glovoapp.com/ge/en/tbilisi/carrefour-tbi/",
            opened(strings.openIn("Glovo") + " ↗"),
        )
        // Selecting the as-added plan shows Nikora's group, whose link label names Wolt instead of
        // Glovo.
        rule.onNodeWithContentDescription(strings.planAsAdded, substring = true).performClick()
        assertEquals(
            Intent.ACTION_VIEW to "https://wolt.com/en/geo/tbilisi/venue/nikora",
            opened(strings.openIn("Wolt") + " ↗"),
        )
    }
}
