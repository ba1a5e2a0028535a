package com.meltarel.checkprice.basket

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.model.PlaceKind
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.view.ui.theme.strings
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Geocoder answers: any point is on Pekini Ave, any search finds Chavchavadze Ave 12. */
@Implements(Geocoder::class)
class FakeGeocoder {
    private fun at(line: String, lat: Double, lon: Double) =
        mutableListOf(Address(Locale.ENGLISH).apply { setAddressLine(0, line); latitude = lat; longitude = lon })

    @Implementation
    fun getFromLocation(lat: Double, lon: Double, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(at("Pekini Ave 41", lat, lon))

    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(at("Chavchavadze Ave 12", 41.7106, 44.7562))
}

/** The start place of the basket, kept per city. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL, shadows = [FakeGeocoder::class])
class PlaceTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = basketRule(rule)

    private fun pick(option: String) {
        rule.onNodeWithText(strings.change).performClick()
        rule.onNodeWithText(option).performClick()
    }

    @Test
    fun locationAddressAndMapPointArePickedKeptPerCityAndGiveTheNearestBranch() {
        rule.add(BANANAS, "nikora")
        rule.openBasket()
        rule.waitText(strings.setPlaceHint)

        // The location permission is asked on the tap; then the position (at Nikora Saburtalo) is used.
        val lm = rule.activity.getSystemService(LocationManager::class.java)
        listOf("fused", "gps", "network").forEach { p ->
            shadowOf(lm).setProviderEnabled(p, true)
            shadowOf(lm).setLastKnownLocation(p, Location(p).apply {
                latitude = 41.7275; longitude = 44.7530; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        rule.onNodeWithText(strings.choose).performClick()
        rule.onNodeWithText(strings.currentLocation).performClick()
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(rule.activity.application).grantPermissions(*asked.requestedPermissions)
        @Suppress("DEPRECATION")
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0)) }
        rule.waitText("Pekini Ave 41")
        rule.waitText(strings.nearestBranch("40 Pekini Ave", ""), substring = true)

        pick(strings.enterAddress)
        rule.onNode(hasSetTextAction()).performTextInput("Chavchavadze")
        rule.waitText("Chavchavadze Ave 12")
        rule.onNodeWithText("Chavchavadze Ave 12").performClick()
        rule.waitText(strings.nearestBranch("12 Chavchavadze Ave", ""), substring = true)

        pick(strings.pointOnMap)
        rule.waitText("Pekini Ave 41")
        rule.onNodeWithText(strings.choosePoint).performClick()
        rule.waitText(strings.change)
        val kept = UserPlace.places.value
        assertEquals(listOf("tbilisi"), kept.keys.toList())
        assertEquals(PlaceKind.MapPoint to "Pekini Ave 41", kept.getValue("tbilisi").let { it.kind to it.label })
        val prefs = rule.activity.getSharedPreferences("place", Context.MODE_PRIVATE)
        assertEquals(setOf("tbilisi"), prefs.all.keys)

        // With no place picked, the position is "My location".
        rule.runOnUiThread { UserPlace.set(rule.activity, "tbilisi", null) }
        rule.onNodeWithContentDescription("Home").performClick()
        rule.onNodeWithContentDescription("Basket", substring = true).performClick()
        rule.waitText(strings.myLocation)
    }
}
