/*
 * Compose UI tests of the city flow from MainActivity. They cover the first-run question, the city
 * and currency sheet, and the question asked when the user is found somewhere else. Location comes
 * from Robolectric's LocationManager shadow, fed through at. Catalogue reloads after each city
 * change are checked through loadedCity.
 */
package com.meltarel.checkprice.shell

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.back
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.view.CityPanel
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The city questions on the root tabs and the city & currency sheet, located by Robolectric's location manager. */
@RunWith(RobolectricTestRunner::class)
class CityTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = appRule(rule) {
        TestServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        runBlocking { prePopulateDbVersion(app) }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Feeds the network provider a fix stamped with the current wall-clock and elapsed times.
     */
    private fun at(lat: Double, lon: Double) = shadowOf(rule.activity.getSystemService(LocationManager::class.java)).simulateLocation(
        Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        },
    )

    @Test
    fun firstRunNotFoundThenSheetFindsAndPicksCityThenFollowAsks() {
        // No city lies near 0, 0, so the lookup after useMyLocation ends in not found.
        at(0.0, 0.0)
        rule.waitUntil(10_000) { shown(strings.findCityTitle) }
        rule.onNodeWithText(strings.useMyLocation).performClick()
        rule.waitUntil(15_000) { shown(strings.cityNotFoundTitle) }
        // The button text is chooseCity with a capital first letter.
        rule.onNodeWithText(strings.chooseCity.replaceFirstChar { it.uppercase() }).performClick()

        // The sheet: currency chips, find by location, pick from the list; each city change reloads the catalogue.
        rule.onNodeWithText(strings.yourCity).assertExists()
        rule.onNodeWithText("₾ GEL").assertExists()
        at(40.18, 44.5)
        rule.onNodeWithText(strings.findWithLocation).performClick()
        // Finding Yerevan reloads the catalogue for it, and the long wait covers that reload.
        rule.waitUntil(30_000) { loadedCity(rule.activity) == "yerevan|en" }
        // isSelectable picks out the list entry among other Tbilisi texts.
        rule.onNode(isSelectable() and hasText("Tbilisi")).performClick()
        rule.waitUntil(30_000) { loadedCity(rule.activity) == "tbilisi|en" }
        // The sheet is closed by setting its state on the UI thread.
        rule.runOnUiThread { CityPanel.open.value = false }

        // Back on a root tab, following finds the user in Yerevan and asks; "Stay" keeps Tbilisi.
        at(40.18, 44.5)
        rule.onNodeWithContentDescription(strings.settings).performClick()
        rule.waitForIdle()
        // Opening settings and going back returns to a root tab, where the move to Yerevan is
        // asked about.
        rule.back()
        rule.waitUntil(15_000) { shown(strings.movedTitle("Yerevan")) }
        rule.onNodeWithText(strings.stay).performClick()
        // Choosing "Stay" leaves the app city as it was.
        assertEquals("tbilisi", AppCity.id.value)
    }
}
