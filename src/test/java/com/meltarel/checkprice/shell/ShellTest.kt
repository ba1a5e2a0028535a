/*
 * Drives MainActivity through a Compose test rule, on an app whose catalogue is already in the
 * database, so it opens on Home. It covers tab navigation and back handling, the Home shortcuts,
 * Settings, a dark style guide and the debug watermark. Nodes are found through the current
 * strings or through content descriptions. Waits poll shown, which returns false instead of
 * throwing. The tests share singletons, so those that switch the language or debug mode set them
 * back at the end.
 */
package com.meltarel.checkprice.shell

import android.Manifest
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.Settings
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.back
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.BasketRepository
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.view.CityPanel
import com.meltarel.checkprice.view.components.StyleGuideScreen
import com.meltarel.checkprice.view.ui.theme.DeStrings
import com.meltarel.checkprice.view.ui.theme.LANGUAGES
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app from MainActivity on a later start, with the catalogue loaded by an earlier start. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * appRule chains the compose rule with app setup. This block starts the test server and fills
     * the database with prePopulateDbVersion, so the tests expect Home and not the first-start
     * description.
     */
    @get:Rule
    val chain: RuleChain = appRule(rule) {
        TestServer.start()
        runBlocking { prePopulateDbVersion(RuntimeEnvironment.getApplication()) }
    }

    /**
     * Matches bottom tabs only. The content description must equal the label exactly and the node
     * must have the Tab role. For example, the Basket tab reads "Basket, 1 items" after one add.
     */
    private fun tab(label: String) = hasContentDescription(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    /**
     * Reports a match without asserting, so it can be polled inside waitUntil.
     */
    private fun shown(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun home() = rule.onNodeWithText(strings.homeTitle).assertExists()
    /**
     * Queries the database on every read. first() throws if the barcode is absent, so the loaded
     * catalogue must hold it.
     */
    private val milk get() = runBlocking { ProductDatabase.getDatabase(rule.activity).productDao.getProductsByBarCode("4860003100123") }.first()

    @Test
    fun laterStartOpensHomeAndTabsPopBackToHome() {
        home()
        rule.onNodeWithText(strings.descriptionText).assertDoesNotExist()
        listOf("Home", "Search", "Scan", "Basket").forEach { rule.onNode(tab(it)).assertExists() }
        // The World tab is not there at once, so the test waits up to 30 s for it.
        rule.waitUntil(30_000) { shown(tab("World")) }
        // An add made through the repository, outside the UI, must still update the Basket tab's
        // count.
        runBlocking { BasketRepository(ProductDatabase.getDatabase(rule.activity).basketDao).add(milk) }
        rule.waitUntil(10_000) { shown(tab("Basket, 1 items")) }

        rule.onNode(tab("Search")).performClick()
        rule.onNode(tab("Basket, 1 items")).performClick()
        rule.onNode(tab("Basket, 1 items")).assertIsSelected()
        // Back from Basket, reached from Search, lands on Home and not on Search.
        rule.back()
        home()
        rule.onNode(tab("Scan")).performClick()
        // Scan hides the tab bar until back is pressed.
        rule.onNode(tab("Home")).assertDoesNotExist()
        rule.back()
        home()
        rule.back()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun homeOpensSearchScannerSettingsCitySheetWorldAndRecentProduct() {
        rule.waitForIdle()
        // History is changed on the UI thread. The viewed milk is the recent row opened at the
        // end.
        rule.runOnUiThread { History.addViewed(milk) }
        val count = runBlocking { ProductDatabase.getDatabase(rule.activity).productDao.count() }
        // The label embeds the product count, so the count is read from the same database to build
        // the exact text.
        rule.onNodeWithText(strings.searchProductsCount(count)).performClick()
        rule.onNodeWithContentDescription(strings.searchFieldLabel).assertExists()
        rule.back()
        rule.onNodeWithText(strings.scanBarcodeButton).performClick()
        rule.onNodeWithContentDescription(strings.close).assertExists()
        rule.back()
        rule.onNodeWithContentDescription(strings.settings).performClick()
        rule.onNodeWithText(strings.locationDetection).assertExists()
        rule.back()
        // The city chip is matched by substring, so the text after the dot need not be spelled
        // out.
        rule.onNode(hasClickAction() and hasText("Tbilisi · ", substring = true)).performClick()
        rule.onNodeWithText(strings.yourCity).assertExists()
        // Closes the sheet by setting CityPanel.open directly instead of through its UI.
        rule.runOnUiThread { CityPanel.open.value = false }
        rule.waitUntil(30_000) { shown(hasClickAction() and hasContentDescription(strings.worldTitle, substring = true)) }
        rule.onNode(hasClickAction() and hasContentDescription(strings.worldTitle, substring = true)).performClick()
        rule.onNode(tab("World")).assertIsSelected()
        rule.back()
        // The row for the viewed milk opens its product card, which has no tab bar.
        rule.waitUntil(10_000) { shown(hasContentDescription("Milk, Sante", substring = true)) }
        rule.onNode(hasContentDescription("Milk, Sante", substring = true)).performScrollTo().performClick()
        rule.onNode(tab("Home")).assertDoesNotExist()
        assertTrue(shown(hasText("Milk, Sante", substring = true)))
    }

    @Test
    fun settingsPicksLanguageCityAndLocationAndShowsVersion() {
        // With coarse location granted the setting starts on. Tapping it turns it off and sets
        // AppCity.declined.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        rule.onNodeWithContentDescription(strings.settings).performClick()
        rule.onNodeWithText("CheckPrice · Version 1.20.0-beta (86)").assertExists()
        // Every entry of LANGUAGES is listed under its native name.
        LANGUAGES.forEach { rule.onNodeWithText(it.nativeName).assertExists() }
        rule.onNodeWithText(strings.locationOn, substring = true).assertExists()
        rule.onNodeWithText(strings.locationDetection, substring = true).performScrollTo().performClick()
        rule.onNodeWithText(strings.locationOff, substring = true).assertExists()
        assertTrue(AppCity.declined)
        rule.onNode(hasClickAction() and hasText("Tbilisi · ₾ GEL", substring = true)).performScrollTo().performClick()
        rule.onNodeWithText(strings.yourCity).assertExists()
        rule.runOnUiThread { CityPanel.open.value = false }

        // CityLoad.loaded counts finished catalogue loads. Picking Deutsch must switch the strings
        // at once and finish a new load keyed "tbilisi|de", which is city then language.
        val loads = CityLoad.loaded.value
        rule.onNodeWithText("Deutsch").performClick()
        rule.onNodeWithText(DeStrings.locationDetection).assertExists()
        rule.waitUntil(30_000) { CityLoad.loaded.value > loads && loadedCity(rule.activity) == "tbilisi|de" }
        // LanguageSetting is process-wide, so English is restored for the tests that follow.
        rule.runOnUiThread { LanguageSetting.set("en") }
    }

    @Test
    fun styleGuideRendersInTheDarkTheme() {
        // Replaces the activity's content with the dark style guide. A chip becomes selected when
        // clicked.
        rule.runOnUiThread { rule.activity.setContent { StyleGuideScreen(dark = true) } }
        rule.onNodeWithText("World baskets").assertExists()
        rule.onNodeWithContentDescription("Coca Cola Zero 0.5 l, Carrefour, 1.65").assertExists()
        rule.onNodeWithText("Dairy").performScrollTo().performClick()
        rule.onNode(hasText("Dairy") and SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)).assertExists()
    }

    @Test
    fun debugModeShowsWatermarkAndVersion() {
        rule.onNodeWithText("Home Screen").assertDoesNotExist()
        Settings.devDebugModeOn = true
        try {
            rule.onNodeWithContentDescription(strings.settings).performClick()
            rule.waitForIdle()
            rule.back()
            rule.onNodeWithText("Home Screen").assertExists()
            rule.onNodeWithText("vers 1.20.0-beta - open a shop in Glovo or Wolt").assertExists()
        } finally {
            // Turns the flag off even when an assertion fails, so later tests start with debug
            // mode off.
            Settings.devDebugModeOn = false
        }
    }
}
