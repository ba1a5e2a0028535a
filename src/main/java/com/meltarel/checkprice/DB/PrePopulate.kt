package com.meltarel.checkprice.DB

import android.content.Context
import androidx.compose.runtime.MutableState
import com.meltarel.checkprice.Settings
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The price catalogue of one city in one language, served as
 * `<dataServer>/catalogue/<city>/<lang>.json`: a JSON array of products
 * `{"name", "barcode", "image", "date", "prices": {shop: price}}`, one `prices` row per shop.
 */

private const val PREFS = "catalogue"
private const val KEY_LOADED = "loaded"

/** Room's onCreate, App() and the loading screen may all start a load: one runs at a time. */
private val loading = Mutex()

/**
 * The form names and queries are matched in: the part before the first comma, trimmed and in
 * lower case, so "Milk, Sante 3.2%, 1 l" and the query "Milk" both give "milk".
 */
fun searchKey(text: String): String = text.substringBefore(',').trim().lowercase()

/** The "city|lang" key of the catalogue in `prices`; null before the first load. */
fun loadedCity(context: Context): String? =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOADED, null)

/**
 * Replaces `prices` with the catalogue of the current city and language, writing progress 0..100.
 * Throws Exception("No internet") when the data server cannot be reached.
 */
suspend fun prePopulateDbVersion(context: Context, progress: MutableState<Int> = CityLoad.asState()): Unit =
    withContext(Dispatchers.IO) {
        // Locked on IO, so the lock is released without waiting for the caller's thread.
        loading.withLock {
            val city = AppCity.id.value
            val lang = LanguageSetting.code
            try {
                progress.value = 0
                val url = "${Settings.dataServer}/catalogue/$city/$lang.json"
                val text = try {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15_000
                        readTimeout = 30_000
                    }
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) throw Exception("No catalogue at $url: ${conn.responseCode}")
                    conn.inputStream.bufferedReader().use { it.readText() }
                } catch (e: IOException) {
                    throw Exception("No internet", e)
                }
                progress.value = 50
                val items = JSONArray(text)
                val products = mutableListOf<Product>()
                for (i in 0 until items.length()) {
                    val o = items.getJSONObject(i)
                    val prices = o.getJSONObject("prices")
                    for (shop in prices.keys()) products += Product(
                        id = products.size + 1,
                        name = o.getString("name"),
                        price = prices.getDouble(shop),
                        imageUrl = o.optString("image"),
                        shop_name = shop,
                        bar_code = o.getString("barcode"),
                        date_of_update = o.optString("date"),
                        search = searchKey(o.getString("name")),
                    )
                }
                val dao = ProductDatabase.getDatabase(context).productDao
                dao.deleteAll()
                dao.insertProductList(*products.toTypedArray())
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LOADED, "$city|$lang").apply()
                progress.value = 100
                CityLoad.loaded.value++
            } finally {
                CityLoad.progress.value = null
            }
        }
    }
