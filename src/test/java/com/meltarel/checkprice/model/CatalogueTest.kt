package com.meltarel.checkprice.model

import android.app.Application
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

/** Issue 3, jobs 1-3 as App() runs them: catalogue and world from the data server, reloads, search. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    init {
        TestServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = rule.activity.application
    private val dao get() = ProductDatabase.getDatabase(app).productDao

    /** Waits until the catalogue [key] is in `prices` with [rows] rows and no load runs. */
    private fun settled(key: String, rows: Int) = rule.waitUntil(30_000) {
        loadedCity(app) == key && CityLoad.progress.value == null && runBlocking { dao.count() } == rows
    }

    @Test
    fun appLoadsCatalogueAndWorldAndReloadsOnCityOrLanguage() {
        settled("tbilisi|en", 64)
        rule.waitUntil(30_000) { WorldRepository.world.value != null }
        assertEquals(File("stubs/data/world/world.json").readText(), File(app.filesDir, "world.json").readText())

        val loads = CityLoad.loaded.value
        AppCity.set("yerevan")
        settled("yerevan|en", 52)
        assertTrue(CityLoad.loaded.value > loads)
        assertEquals(listOf("carrefour", "parma", "sas", "yerevan_city"), runBlocking { dao.shopNames() })

        LanguageSetting.set("ru")
        settled("yerevan|ru", 52)
        val progress = mutableStateOf(-1)
        runBlocking { prePopulateDbVersion(app, progress) }
        assertEquals(100, progress.value)
        val milk = runBlocking { dao.getProductsByText("Молоко%") }
        assertEquals(listOf("молоко"), milk.map { it.search }.distinct())
    }

    @Test
    fun searchByNameOrBarcodeAndPopularCounts() {
        settled("tbilisi|en", 64)
        val vm = ProductViewModel(app as Application)
        rule.waitUntil(30_000) { vm.popular.value.isNotEmpty() }
        assertEquals(64 to 5, vm.catalogue.value)
        assertEquals(
            listOf("milk" to 2, "eggs" to 1, "bread" to 2, "chicken" to 1, "coffee" to 2, "sunflower oil" to 2, "sulguni" to 1, "water" to 2),
            vm.popular.value.map { it.query to it.count },
        )
        vm.searchProducts(" Sunflower Oil ")
        rule.waitUntil(30_000) { vm.result.value != null }
        assertEquals(listOf(4, 2), groupSameProducts(vm.result.value!!.products).map { it.size })
        vm.searchProducts("4860003100123")
        rule.waitUntil(30_000) { vm.result.value?.query == "4860003100123" }
        assertEquals(listOf("carrefour", "goodwill", "nikora", "agrohub", "spar"), vm.result.value!!.products.sortedBy { it.price }.map { it.shop_name })
    }
}
