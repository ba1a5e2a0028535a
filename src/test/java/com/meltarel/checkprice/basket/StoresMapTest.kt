/*
 * Checks the store map opened from the basket: which branch markers it draws and in what order,
 * how the shop stepper moves between nearest branches, and what happens when no route is found.
 * The user's place is pinned to a fixed point first, so nearest branches and the user's own marker
 * come out the same on every run. Markers are read straight from the osmdroid MapView, found by
 * walking the activity's view tree.
 */
package com.meltarel.checkprice.basket

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.PlaceKind
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The store map of the basket's shops. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class StoresMapTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = basketRule(rule)

    /**
     * Depth-first search of the view tree. It returns v if it is a MapView, otherwise the first
     * MapView found among a ViewGroup's children, or null for any other leaf.
     */
    private fun mapIn(v: View): MapView? =
        v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapIn(g.getChildAt(it)) } }

    @Test
    fun mapShowsBranchesNearestLastPositionStepsShopsAndHasNoRoute() {
        // Pins the user in Vake for tbilisi before items are added, so the nearest branches and
        // the last marker's position are fixed.
        UserPlace.set(rule.activity, "tbilisi", Place(41.7110, 44.7560, "Vake", PlaceKind.Address))
        rule.add(MILK, "nikora")
        rule.add(NESCAFE, "carrefour")
        rule.openBasket()
        rule.waitText(strings.showOnMap)
        rule.onNodeWithText(strings.showOnMap).performClick()
        rule.waitText(strings.tapShopOnMap)

        // Carrefour's, Nikora's, Goodwill's and Spar's branches, each shop's nearest drawn last, and you.
        val markers = mapIn(rule.activity.window.decorView)!!.overlays.filterIsInstance<Marker>()
        // Overlay order is drawing order, so this list checks both which branches appear and that
        // the user's marker comes last.
        assertEquals(
            listOf("Carrefour", "Carrefour", "Nikora", "Nikora", "Nikora", "Goodwill", "Spar", strings.youAreHere),
            markers.map { it.title },
        )
        // Carrefour's nearest branch is drawn second, so it is 16 Guramishvili Ave, which the
        // stepper check below expects.
        assertEquals(listOf("2 Tsereteli St", "16 Guramishvili Ave"), markers.take(2).map { it.snippet })
        // Index 4 is Nikora's last, and so nearest, branch.
        assertEquals("12 Chavchavadze Ave", markers[4].snippet)
        // The user's marker must sit exactly at the pinned coordinates.
        assertEquals(41.7110 to 44.7560, markers.last().position.let { it.latitude to it.longitude })

        rule.onNodeWithContentDescription(strings.nextShop).performClick()
        rule.onNodeWithContentDescription(strings.nextShop).performClick()
        // Two forward steps reach Nikora's nearest branch. The empty distance argument with
        // substring matching checks only the text up to the address.
        rule.waitText(strings.nearestBranch("12 Chavchavadze Ave", ""), substring = true)
        rule.onNodeWithContentDescription(strings.previousShop).performClick()
        // One step back returns to Carrefour's nearest branch, which stays the current shop for
        // the navigator link below.
        rule.waitText(strings.nearestBranch("16 Guramishvili Ave", ""), substring = true)
        rule.onNodeWithText(strings.showRoute).performClick()
        // The test expects a route request here to end with the no-route message.
        rule.waitText(strings.noRouteFound)
        rule.onNodeWithText(strings.openInNavigator).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The navigator fallback hands another app a geo URI for Carrefour's nearest branch, with
        // 41.779,44.765 given both as the point and in the labelled query.
        assertEquals(Intent.ACTION_VIEW to "geo:41.779,44.765?q=41.779,44.765(Carrefour)", intent.action to intent.dataString)
    }
}
