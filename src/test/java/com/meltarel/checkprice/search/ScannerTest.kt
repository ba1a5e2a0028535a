/*
 * Compose UI tests of the scan tab, started from MainActivity through appRule and driven by texts
 * and content descriptions from strings. The first test runs without the camera permission. The
 * second grants it before Home opens and seeds a scanned product in History, giving the last-scan
 * tile and the shop picker something to show.
 */
package com.meltarel.checkprice.search

import android.Manifest
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.back
import com.meltarel.checkprice.home
import com.meltarel.checkprice.model.CurrentShop
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The scanner's states from MainActivity on a phone-sized screen. Robolectric has no camera, so no frame is decoded here. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ScannerTest {
    /**
     * Registered only through chain, which appRule builds from it.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = appRule(rule)

    @Test
    fun withoutCameraPermissionHintAllowTorchAndClose() {
        rule.home()
        rule.tab("Scan")
        rule.waitFor(hasText(strings.cameraPermission))
        // The torch toggles its content description from off to on even while the permission hint
        // shows.
        rule.onNodeWithText(strings.allowCamera).performClick()
        rule.onNodeWithContentDescription("Flash, ${strings.flashOff}").performClick()
        rule.waitFor(hasContentDescription("Flash, ${strings.flashOn}"))
        rule.onNodeWithContentDescription(strings.close).performClick()
        rule.waitFor(hasText(strings.homeTitle))
    }

    @Test
    fun withCameraShopPickerLastScanAndTypeNameInstead() {
        // The permission is granted on the application before Home opens, so the scan tab shows
        // its camera state rather than the hint.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        rule.home()
        // Marked as scanned, this milk becomes the last scan the tab offers.
        History.addViewed(rule.product("4860003100123", "carrefour"), scanned = true)
        rule.tab("Scan")
        rule.waitFor(hasText(strings.holdSteady))
        rule.onNodeWithText(strings.cameraPermission).assertDoesNotExist()

        // In Nikora, which sells the last scanned milk dearer than Carrefour.
        rule.onNodeWithText(strings.whichShop).performClick()
        rule.onNodeWithText("nikora").performClick()
        rule.waitFor(hasText(strings.youreIn("Nikora")))
        // Picking a shop on the scanner sets CurrentShop, and the last scan then notes a cheaper
        // shop.
        assertEquals("nikora", CurrentShop.current())
        rule.waitFor(hasContentDescription("cheaper at Carrefour", substring = true))
        rule.onNodeWithText(strings.youreIn("Nikora")).performClick()
        // Leaving the shop clears CurrentShop and brings the shop picker back.
        rule.onNodeWithText(strings.notInShop).performClick()
        rule.waitFor(hasText(strings.whichShop))
        assertNull(CurrentShop.current())

        rule.onNode(hasContentDescription(strings.lastScan, substring = true)).performClick()
        rule.waitFor(hasText("Milk, Sante 3.2%, 1 l"))
        rule.back()
        // The typing shortcut lands on the search field.
        rule.onNodeWithText(strings.typeNameInstead).performClick()
        rule.waitFor(hasContentDescription(strings.searchFieldLabel))
    }
}
