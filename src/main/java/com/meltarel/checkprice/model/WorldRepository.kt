/*
 * Keeps the app's shared World snapshot in a StateFlow, filling it first from a world.json copy in
 * app-private storage and then from the data server. load is the only writer of the flow, and it
 * runs all its file and network work on the IO dispatcher. parse turns the JSON text into a World
 * and hands each product section to productsOf. A fetched body is saved to the cache only after it
 * parses, and world stays null until one source succeeds.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.util.Log
import com.meltarel.checkprice.Settings
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

object WorldRepository {
    /**
     * A getter, so the URL is rebuilt from Settings.dataServer on every access and picks up a
     * changed server.
     */
    private val URL_WORLD get() = "${Settings.dataServer}/world/world.json"
    private const val TAG = "CheckPriceWorld"

    private val _world = MutableStateFlow<World?>(null)
    val world: StateFlow<World?> = _world

    /**
     * Set before the request is made, so a failed fetch is not retried until the process restarts;
     * the cache is still read on later calls while world is null.
     */
    private var refreshed = false

    /** Loads the cached world.json if nothing is loaded yet, then refreshes it from the network once per process. */
    suspend fun load(context: Context): Unit = withContext(Dispatchers.IO) {
        val cache = File(context.filesDir, "world.json")
        if (_world.value == null && cache.exists()) {
            // A corrupt cache is only logged; world stays null and the network refresh below still
            // runs.
            runCatching { _world.value = parse(cache.readText()) }
                .onFailure { Log.w(TAG, "bad cached world.json", it) }
        }
        // Only one network refresh per process.
        if (refreshed) return@withContext
        refreshed = true

        runCatching {
            val conn = (URL(URL_WORLD).openConnection() as HttpURLConnection).apply {
                // Both values are in milliseconds: 15 s to connect and 30 s for each read.
                connectTimeout = 15_000
                readTimeout = 30_000
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            _world.value = parse(text)
            // Runs after parse succeeds, so a body that fails to parse leaves both the old cache
            // and the flow value untouched; a failed write is logged, but the new value is kept.
            cache.writeText(text)
        }.onFailure { Log.w(TAG, "world.json not refreshed", it) }
    }

    internal fun parse(text: String): World {
        val root = JSONObject(text)
        // cities is required, and each city needs id and name; a missing one throws and fails the
        // whole parse. Absent optional numbers fall back to defaults, for example 1.0 for index
        // and rate and 0.0 for the totals.
        val cities = root.getJSONArray("cities").let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                WorldCity(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    country = o.optString("country"),
                    countryCode = o.optString("countryCode"),
                    currency = o.optString("currency"),
                    base = o.optBoolean("base"),
                    index = o.optDouble("index", 1.0),
                    matched = o.optInt("matched"),
                    stores = o.optJSONArray("stores")?.let { s ->
                        (0 until s.length()).map { j -> s.getString(j) }
                    }.orEmpty(),
                    tbilisiTotal = o.optDouble("tbilisiTotal", 0.0),
                    cityTotal = o.optDouble("cityTotal", 0.0),
                    rate = o.optDouble("rate", 1.0),
                    date = o.optString("date"),
                )
            }
        }
        // `foreign` and `products` share the same shape; entries under `products` win on equal ids.
        val products = productsOf(root, "foreign") + productsOf(root, "products")
        val living = root.optJSONObject("living")?.let { parseLiving(it) }
        // Every rate value must be numeric; getDouble throws otherwise, which fails the whole
        // parse.
        val rates = root.optJSONObject("rates")?.let { o ->
            o.keys().asSequence().associateWith { o.getDouble(it) }
        }.orEmpty()
        val priceCities = root.optJSONArray("priceCities")?.let { s ->
            (0 until s.length()).map { j -> s.getString(j) }
        }.orEmpty()
        return World(
            date = root.optString("date"),
            ratesDate = root.optString("ratesDate"),
            cities = cities, products = products, rates = rates,
            living = living, priceCities = priceCities,
        )
    }

    /**
     * Returns an empty map when the section is absent. Each product needs a cities object, while a
     * missing tbilisi object gives a null price and shop rather than an error.
     */
    private fun productsOf(root: JSONObject, key: String): Map<String, WorldProduct> {
        val map = root.optJSONObject(key) ?: return emptyMap()
        return map.keys().asSequence().associateWith { id ->
            val p = map.getJSONObject(id)
            val tb = p.optJSONObject("tbilisi")
            val cities = p.getJSONObject("cities")
            WorldProduct(
                ean = id,
                name = p.optString("name"),
                imageUrl = p.optString("imageUrl"),
                tbilisiPrice = tb?.getDouble("price"),
                tbilisiShop = tb?.optString("shop"),
                cities = cities.keys().asSequence().associateWith { cid ->
                    val e = cities.getJSONObject(cid)
                    // price is required, but a missing local becomes NaN, because this optDouble
                    // call has no default.
                    WorldPrice(
                        price = e.getDouble("price"),
                        local = e.optDouble("local"),
                        store = e.optString("store"),
                    )
                },
            )
        }
    }
}
