/*
 * Runs the app against the local test server and checks four things: the catalogue for a city and
 * language loads into the prices table, the world file is saved, a change of city or language
 * reloads, and Russian search text is stored. Every step waits through settled, which polls until
 * the loaded key, the idle load state and the row count all agree.
 */
package com.meltarel.checkprice.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Catalogue and world from the data server, and their reloads, as App() runs them. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    /**
     * Starts the server in init, before the rule launches MainActivity, so the first load can
     * reach it.
     */
    init {
        TestServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Getters rather than stored values, since rule.activity is only available after the rule has
     * launched the activity.
     */
    private val app get() = rule.activity.application
    private val dao get() = ProductDatabase.getDatabase(app).productDao

    /**
     * All waits share a 60-second limit; waitUntil fails the test when it runs out.
     */
    private fun until(done: () -> Boolean) = rule.waitUntil(60_000, done)

    /** Waits until the catalogue [key] is in `prices` with [rows] rows and no load runs. */
    private fun settled(key: String, rows: Int) = until {
        // All three conditions must hold together, since a matching key alone could still be seen
        // while a load runs.
        loadedCity(app) == key && CityLoad.progress.value == null && runBlocking { dao.count() } == rows
    }

    @Test
    fun appLoadsCatalogueAndWorldAndReloadsOnCityOrLanguage() {
        // The key has the form city|language; Tbilisi in English has 64 rows.
        settled("tbilisi|en", 64)
        until { WorldRepository.world.value != null }
        // The saved world file must match the server's stub text exactly.
        assertEquals(File("stubs/data/world/world.json").readText(), File(app.filesDir, "world.json").readText())

        // A new city or language reloads.
        val loads = CityLoad.loaded.value
        AppCity.set("yerevan")
        settled("yerevan|en", 52)
        // The finished-load counter, read before the switch, must have grown.
        assertTrue(CityLoad.loaded.value > loads)
        // The Yerevan catalogue lists exactly these four shops, in this order.
        assertEquals(listOf("carrefour", "parma", "sas", "yerevan_city"), runBlocking { dao.shopNames() })

        LanguageSetting.set("ru")
        // A language change keeps the city: the key moves to yerevan|ru with the same 52 rows.
        settled("yerevan|ru", 52)
        val progress = mutableStateOf(-1)
        runBlocking { prePopulateDbVersion(app, progress) }
        // Progress starts at −1, so reading 100 shows the call reported completion.
        assertEquals(100, progress.value)
        val milk = runBlocking { dao.getProductsByText("Молоко%") }
        // Every row matched by the Russian prefix must carry the lower-case search text молоко.
        assertEquals(listOf("молоко"), milk.map { it.search }.distinct())
    }
}
