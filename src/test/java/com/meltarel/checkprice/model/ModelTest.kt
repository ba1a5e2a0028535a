/*
 * Robolectric tests of the model layer. They cover catalogue load and search against TestServer,
 * the basket repository and its copy from Firestore's local cache, and basket planning. They also
 * cover world and cost-of-living comparisons, money formatting, history, the current shop and city
 * detection. Many calls go to process-wide objects such as AppCity, History, CurrentShop, CityLoad
 * and WorldRepository, so results depend on the state those objects hold when a test starts. View
 * models run their coroutines on the main looper, which idleUntil drives by hand.
 */
package com.meltarel.checkprice.model

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Timestamp
import com.google.firebase.installations.FirebaseInstallations
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.view.LoadingViewModel
import java.io.File
import kotlin.math.sqrt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Catalogue load and search, basket, plans, world and money, history, shop and city. */
@RunWith(RobolectricTestRunner::class)
class ModelTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    /**
     * Every helper product shares one name and, by default, one barcode, so offers from different
     * shops group as the same product.
     */
    private fun product(id: Int, shop: String, price: Double, barcode: String = "4860003100123") =
        Product(id, "Milk, Sante 3.2%, 1 l", price, "", shop, barcode, "2025-06-02")

    /** Runs the main looper (view-model coroutines) until [done] holds, or fails after 60 s. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs the tasks already queued on the main looper. The short sleep lets database
            // and network threads post more work before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun catalogueLoadsAndSearchesByNameOrBarcode() {
        TestServer.start()
        val progress = mutableStateOf(-1)
        runBlocking { prePopulateDbVersion(ctx, progress) }
        // A finished load leaves progress at 100 and records the city together with its language
        // as "tbilisi|en".
        assertEquals(listOf(100, "tbilisi|en"), listOf(progress.value, loadedCity(ctx)))
        // Room's first-open load may run once more; the view model follows each load.
        val vm = ProductViewModel(ctx)
        val popular = listOf("milk" to 2, "eggs" to 1, "bread" to 2, "chicken" to 1, "coffee" to 2, "sunflower oil" to 2, "sulguni" to 1, "water" to 2)
        // Both the catalogue pair and the popular queries with their counts must equal the
        // server's data, in this order.
        idleUntil { vm.catalogue.value == (64 to 5) && vm.popular.value.map { it.query to it.count } == popular }
        vm.searchProducts(" Sunflower Oil ")
        // The padded, capitalised query still finds the oil products, and groupSameProducts splits
        // them into groups of 4 and 2 offers.
        idleUntil { vm.result.value?.products?.let { groupSameProducts(it).map { g -> g.size } } == listOf(4, 2) }
        vm.searchProducts("4860003100123")
        idleUntil { vm.result.value?.products?.sortedBy { it.price }?.map { it.shop_name } == listOf("carrefour", "goodwill", "nikora", "agrohub", "spar") }
    }

    @Test
    fun catalogueLoadWithoutInternetOffersRetryAndContinue() {
        TestServer.down()
        val e = assertThrows(Exception::class.java) { runBlocking { prePopulateDbVersion(ctx) } }
        assertEquals("No internet", e.message)
        // A failed load records neither a city nor any progress.
        assertEquals(listOf(null, null), listOf(loadedCity(ctx), CityLoad.progress.value))
        val vm = LoadingViewModel()
        vm.loadData(ctx)
        idleUntil { vm.showRetryButton.value }
        assertTrue(vm.showContinueButton.value)
    }

    @Test
    fun basketAddsUpPerCityAndCopiesFirestoreOnce() = runBlocking {
        // This device's old basket in Firestore's local cache, and another device's row.
        @Suppress("UNCHECKED_CAST")
        val cached = FirebaseFirestore.getInstance().collection("itemslistItems").docs as MutableList<Map<String, Any?>>
        val mine = mapOf(
            "androidId" to Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID),
            "firebaseInstallationId" to FirebaseInstallations.getInstance().id.result,
            "id" to 7L, "name" to "Old bread", "price" to "1.20", "shopName" to "spar",
            "barcode" to "4860311000580", "createDate" to Timestamp(1_000),
        )
        cached += mine
        // This second row differs only in androidId, and only one basket row may come out of the
        // two.
        cached += mine + ("androidId" to "other-phone")
        val repo = BasketRepository.get(ctx)
        repo.migrateFromFirestore(ctx)
        repo.migrateFromFirestore(ctx)
        val old = repo.items.first().single()
        // The copied map carries no city, and the row lands in tbilisi.
        assertEquals(listOf(7, 1.20, 1_000_000L, "tbilisi"), listOf(old.productId, old.price, old.createdAt, old.city))

        // Same barcode in the same shop adds up; quantity 0 removes; another shop is its own row.
        repo.add(product(1, "carrefour", 4.15))
        // Adding a quantity of 2 to the existing row of 1 gives 3 rather than a second row.
        repo.add(product(1, "carrefour", 4.15), 2)
        repo.add(product(2, "nikora", 4.29))
        val carrefour = repo.items.first().single { it.shopName == "carrefour" }
        assertEquals(3, carrefour.quantity)
        repo.setQuantity(carrefour, 0)
        // setQuantity to 0 deletes the row, and remove deletes the other shop's row by product,
        // leaving only the copied one.
        repo.remove(product(2, "nikora", 4.29))
        assertEquals(listOf("Old bread"), repo.items.first().map { it.name })

        // Each city has its own basket; clearing one leaves the other.
        AppCity.set("yerevan")
        assertEquals(emptyList<BasketItem>(), repo.items.first())
        repo.add(product(1, "sas", 3.10))
        // removeAll clears only the current city, and switching back shows the tbilisi row
        // untouched.
        repo.removeAll()
        assertEquals(emptyList<BasketItem>(), repo.items.first())
        AppCity.set("tbilisi")
        assertEquals(listOf("Old bread"), repo.items.first().map { it.name })
    }

    @Test
    fun planBasketRanksPlansAndFlagsTheCheapest() {
        val milk = BasketItem(1, 11, "Milk", "", 4.29, "nikora", "4860003100123", quantity = 2)
        val coffee = BasketItem(2, 12, "Coffee", "", 10.50, "spar", "4000508071201")
        // Offers are keyed by 1L and 2L, the first constructor value of milk and coffee, and each
        // key lists the same two shops.
        val offers = mapOf(
            1L to listOf(product(21, "carrefour", 4.15), product(22, "goodwill", 4.19)),
            2L to listOf(product(31, "carrefour", 9.45), product(32, "goodwill", 9.60)),
        )
        val plans = planBasket(listOf(milk, coffee), offers)
        // The one-shop totals are 2 × 4.15 + 9.45 = 17.75 and 2 × 4.19 + 9.60 = 17.98. The
        // as-added total is 2 × 4.29 + 10.50 = 19.08. Plans come cheapest first and are rounded to
        // cents only for comparing.
        assertEquals(
            listOf(Triple(PlanKind.OneShop, listOf("carrefour"), 17.75), Triple(PlanKind.OneShop, listOf("goodwill"), 17.98),
                Triple(PlanKind.AsAdded, listOf("nikora", "spar"), 19.08)),
            plans.map { Triple(it.kind, it.shops, Math.round(it.total * 100) / 100.0) },
        )
        assertEquals(listOf(true, false, false), plans.map { it.cheapest })
        // The cheapest plan uses the offers' product ids 21 and 31, not the basket's 11 and 12.
        assertEquals(listOf(21, 31), plans[0].items.map { it.productId })
        // A cut keeps the plan as added in place of the last one.
        assertEquals(listOf(PlanKind.OneShop, PlanKind.AsAdded), planBasket(listOf(milk, coffee), offers, maxPlans = 2).map { it.kind })
        // shopsWithEverything lists each shop that has an offer for every row, in the same order
        // as the one-shop plans.
        assertEquals(listOf("carrefour", "goodwill"), shopsWithEverything(listOf(milk, coffee), offers).map { it.first })
    }

    @Test
    fun worldLoadsFromCacheWithServerDownAndCompares() = runBlocking {
        TestServer.down()
        // The world file is copied to filesDir, and load reads it from there while the server is
        // down.
        File("stubs/data/world/world.json").copyTo(File(ctx.filesDir, "world.json"), overwrite = true)
        WorldRepository.load(ctx)
        val world = WorldRepository.world.value!!
        assertEquals(listOf("yerevan", "belgrade", "berlin", "istanbul"), world.abroad.map { it.id })
        assertEquals(listOf("tbilisi", "yerevan"), availableCities().map { it.id })

        // Geometric mean of the ratios; a ratio beyond 3x either way is dropped.
        fun p(ean: String, base: Double, city: Double) =
            WorldProduct(ean, ean, "", base, "nikora", mapOf("x" to WorldPrice(city, city, "s")))
        val cities = listOf(WorldCity("tbilisi", "T", "", "", "GEL", true), WorldCity("x", "X", "", "", "EUR", false))
        val w = World("", "", cities, listOf(p("1", 2.0, 2.42), p("2", 1.0, 1.0), p("3", 1.0, 4.0)).associateBy { it.ean })
        val cmp = w.compare("tbilisi", "x")!!
        // The ratios are 2.42/2.0 = 1.21, 1.0/1.0 = 1 and 4.0/1.0 = 4. The last is over 3x and is
        // dropped. The index is then sqrt(1.21 × 1) = 1.1 over 2 matched products, which is 10
        // percent dearer.
        assertEquals(listOf(1.1, 2.0, 10.0), listOf(Math.round(cmp.index * 1000) / 1000.0, cmp.matched.toDouble(), cmp.percent.toDouble()))
        assertEquals(1 / 1.1, w.compare("x", "tbilisi")!!.index, 1e-9)
        assertNull(w.compare("tbilisi", "nowhere"))

        val living = Living(
            listOf(LivingSection("transport", "Transport", listOf(LivingItem("taxi", "Taxi"), LivingItem("bus", "Bus"), LivingItem("metro", "Metro")))),
            cities,
            mapOf("tbilisi" to mapOf("taxi" to lv(10.0), "bus" to lv(1.0)), "x" to mapOf("taxi" to lv(15.0), "bus" to lv(1.0), "metro" to lv(3.0))),
        )
        val lc = living.compare("transport", "tbilisi", "x")!!
        // Taxi at 15/10 = 1.5 and bus at 1/1 = 1 give sqrt(1.5) ≈ 1.225, so the percent is 22.
        // Metro is priced only in x, so it is a row but is not compared.
        assertEquals(sqrt(1.5), lc.index!!, 1e-9)
        assertEquals(listOf(3, 2, 22), listOf(lc.rows.size, lc.compared, lc.percent))

        // Money: one rounding to cents, zero-decimal currencies, lari fallbacks.
        val eur = CurrencySetting.money("EUR", world.rates)
        assertEquals(3.08, eur.gelPerUnit, 0.0)
        // 1234.499 is rounded once to cents as 1234.50, then shown with grouping and a trailing
        // symbol.
        assertEquals("1,234.50 €", Money(eur.currency, 1.0).format(1234.499))
        assertEquals("4.20 €", Money(eur.currency, 1.0).format(4.199))
        // 100 lari at 0.007 lari per dram is 14285.7, shown with no decimals as 14,286.
        assertEquals("14,286 ֏", CurrencySetting.money("AMD", mapOf("AMD" to 0.007)).format(100.0))
        assertEquals(Money.Lari, CurrencySetting.money("EUR", emptyMap()))
        assertEquals("5 tetri", Money.Lari.diff(0.05))
        assertEquals("-0.05 €", Money(eur.currency, 1.0).format(-0.05))
        // The sign stays on the whole part, and the cents part is 20.
        assertEquals("-4" to "20", Money.Lari.parts(-4.2))
    }

    private fun lv(price: Double) = LivingValue(price, price, "GEL", "", "", "")

    @Test
    fun historyCurrentShopAndCityDetection() = runBlocking {
        History.init(ctx)
        // Of these, "ab" and the barcode are not kept, and "Milk" merges with "milk". The latest
        // query comes first.
        listOf("ab", "4860003100123", "Milk", "eggs", "milk").forEach(History::addQuery)
        assertEquals(listOf("milk", "eggs"), History.queries.value)
        History.addViewed(product(5, "spar", 1.0), scanned = true)
        History.addViewed(product(6, "nikora", 1.1))
        // Both views share one barcode, so one entry remains. scanned stays true from the first
        // view, while productId follows the latest.
        assertEquals(listOf(Triple("4860003100123", true, 6)), History.viewed.value.map { Triple(it.key, it.scanned, it.productId) })
        assertTrue(ctx.getSharedPreferences("history", Context.MODE_PRIVATE).getString("viewed", "")!!.contains("4860003100123"))

        CurrentShop.init(ctx)
        CurrentShop.set("nikora")
        assertEquals("nikora", CurrentShop.current())
        assertFalse(ShopVisit("nikora", System.currentTimeMillis() - CurrentShop.VISIT_MS - 1).isCurrent())
        CurrentShop.set(null)
        assertNull(CurrentShop.current())

        assertEquals("yerevan", nearestCity(40.18, 44.51)?.id)
        assertNull(nearestCity(0.0, 0.0))
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Android 13 and later report storage denied: the camera alone is needed there.
        assertFalse(PermissionsHandler.allRuntimePermissionsGranted(ctx))
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(PermissionsHandler.allRuntimePermissionsGranted(ctx))
        val lm = ctx.getSystemService(LocationManager::class.java)
        // Enables the gps provider and feeds it a fix inside Tbilisi, stamped with the current
        // wall-clock and elapsed times.
        shadowOf(lm).setProviderEnabled("gps", true)
        shadowOf(lm).simulateLocation(Location("gps").apply {
            latitude = 41.70; longitude = 44.80; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        assertEquals("tbilisi", AppCity.detect(ctx)?.id)
    }
}
