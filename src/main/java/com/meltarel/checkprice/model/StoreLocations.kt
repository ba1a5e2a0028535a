package com.meltarel.checkprice.model

import android.content.Context
import android.util.Log
import com.meltarel.checkprice.Settings
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Shop branches of a city from the data server (stores/<cityId>/branches.json), cached like world.json. */
object StoreLocations {
    private const val TAG = "CheckPriceStores"

    /** Cache files already refreshed from the network in this process. */
    private val refreshed = mutableSetOf<String>()

    /** Branches per shop name; empty when neither the server nor the cache has the city. */
    suspend fun of(context: Context, cityId: String): Map<String, List<Branch>> =
        load(context, cityId, "branches.json") { text ->
            val shops = JSONObject(text).getJSONObject("shops")
            shops.keys().asSequence().associateWith { shop ->
                val arr = shops.getJSONArray(shop)
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    Branch(
                        id = o.getString("id"),
                        name = o.optString("name"),
                        lat = o.getDouble("lat"),
                        lon = o.getDouble("lon"),
                        address = o.optString("address"),
                    )
                }
            }
        }.orEmpty()

    /** The nearest branch of each of [shops] to the point, with its route through [NoRouting]. */
    suspend fun nearest(
        lat: Double,
        lon: Double,
        branches: Map<String, List<Branch>>,
        shops: List<String>,
    ): Map<String, NearestBranch> {
        val near = shops.mapNotNull { shop ->
            branches[shop]?.minByOrNull { distanceKm(lat, lon, it.lat, it.lon) }
                ?.let { NearestBranch(shop, it, distanceKm(lat, lon, it.lat, it.lon)) }
        }
        // Routes line up index by index with the branches passed in.
        val routes = NoRouting.routes(lat, lon, near.map { it.branch }, TravelMode.Walk)
        return near.mapIndexed { i, n -> n.chain to n.copy(route = routes[i]) }.toMap()
    }

    /**
     * Reads stores/<cityId>/<name> as WorldRepository reads world.json: the cached copy, then one
     * network refresh per process; the cache is written only after [parse] succeeds.
     */
    internal suspend fun <T> load(context: Context, cityId: String, name: String, parse: (String) -> T): T? =
        withContext(Dispatchers.IO) {
            val cache = File(context.filesDir, "stores_${cityId}_$name")
            var result = if (cache.exists()) {
                runCatching { parse(cache.readText()) }.onFailure { Log.w(TAG, "bad cached $name", it) }.getOrNull()
            } else null
            if (refreshed.add(cache.path)) {
                runCatching {
                    val conn = (URL("${Settings.dataServer}/stores/$cityId/$name").openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15_000
                        readTimeout = 30_000
                    }
                    val text = conn.inputStream.bufferedReader().use { it.readText() }
                    result = parse(text)
                    cache.writeText(text)
                }.onFailure { Log.w(TAG, "$name of $cityId not refreshed", it) }
            }
            result
        }
}
