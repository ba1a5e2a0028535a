/*
 * Keeps the chosen city in shared preferences, exposes it as a state flow, and guesses a city from
 * device location. Call init first: until then each preference setter writes nothing, and asked
 * and nearbyAsked read as true. set accepts only ids from CITIES_GEO and passes the choice on to
 * WorldBase and CurrencySetting. position tries a live fix for up to 10 seconds and then falls
 * back to the newest cached location. detect maps that fix to the nearest available city within 80
 * km.
 */
package com.meltarel.checkprice.model

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object AppCity {
    private var prefs: SharedPreferences? = null
    private val _id = MutableStateFlow("tbilisi")
    val id: StateFlow<String> = _id

    fun init(context: Context) {
        // Repeated calls return at once, so the value loaded first stays in _id and is not
        // reloaded.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences("city", Context.MODE_PRIVATE)
        _id.value = prefs?.getString("id", "tbilisi") ?: "tbilisi"
    }

    /**
     * An unknown stored id falls back to the first list entry, tbilisi.
     */
    val city: City
        get() = CITIES_GEO.firstOrNull { it.id == _id.value } ?: CITIES_GEO.first()

    fun set(id: String) {
        // An id missing from CITIES_GEO is ignored silently, and no state changes.
        val city = CITIES_GEO.firstOrNull { it.id == id } ?: return
        _id.value = id
        prefs?.edit()?.putString("id", id)?.apply()
        WorldBase.set(id)
        CurrencySetting.set(city.currency)
    }

    var asked: Boolean
        get() = prefs?.getBoolean("asked", false) ?: true
        private set(v) { prefs?.edit()?.putBoolean("asked", v)?.apply() }

    fun markAsked() { asked = true }

    var declined: Boolean
        get() = prefs?.getBoolean("declined", false) ?: false
        private set(v) { prefs?.edit()?.putBoolean("declined", v)?.apply() }

    fun decline() { asked = true; declined = true }
    /**
     * on = false has the same effect as decline(), and on = true also clears an earlier decline.
     */
    fun setLocationEnabled(on: Boolean) { asked = true; declined = !on }

    // ACCESS_COARSE — выдано и при «примерно», и при «точно»
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    // «точно» могут не выдать даже при общей «геолокации»
    fun hasPrecise(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    var nearbyAsked: Boolean
        get() = prefs?.getBoolean("nearby_asked", false) ?: true
        private set(v) { prefs?.edit()?.putBoolean("nearby_asked", v)?.apply() }

    fun markNearbyAsked() { nearbyAsked = true }

    // фильтр «по ближайшему филиалу» — свой для каждого города
    fun filterByBranch(context: Context, cityId: String, on: Boolean) {
        init(context)
        // Each city has its own key, such as filter_by_branch_tbilisi. Calling init first ensures
        // the write is not dropped.
        prefs?.edit()?.putBoolean("filter_by_branch_$cityId", on)?.apply()
    }

    // сначала живой фикс, кэш — только если его нет
    suspend fun position(context: Context): Location? {
        // Either permission is enough to continue.
        if (!hasPermission(context) && !hasPrecise(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On timeout the block yields null, and the cancellation handler then cancels the pending
        // location request.
        val fresh = withTimeoutOrNull(10_000L) {
            suspendCancellableCoroutine<Location?> { cont ->
                // с точным разрешением сначала fused/gps, иначе сначала network
                val order = if (hasPrecise(context)) listOf("fused", "gps", "network")
                    else listOf("network", "fused", "gps")
                // Picks the first enabled provider in order. If none is enabled, it resumes with
                // null at once, and the cached fallback below is used.
                val provider = order.firstOrNull {
                    // если isProviderEnabled кинет — провайдер считаем выключенным
                    runCatching { lm.isProviderEnabled(it) }.getOrDefault(false)
                } ?: run { cont.resume(null); return@suspendCancellableCoroutine }
                val cancel = CancellationSignal()
                cont.invokeOnCancellation { cancel.cancel() }
                // The executor runs the callback directly on the delivering thread. A null result
                // from the provider also leads to the cache fallback.
                LocationManagerCompat.getCurrentLocation(
                    lm, provider, cancel, { it.run() }
                ) { cont.resume(it) }
            }
        }
        // The cached fallback uses all enabled providers, skips any that throw, and keeps the
        // location with the largest time.
        if (fresh != null) return fresh
        // живой фикс не пришёл — берём самый свежий кэш
        return lm.getProviders(true)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    // null — разрешения нет или неизвестно где
    suspend fun detect(context: Context): City? {
        val pos = position(context) ?: return null
        // Returns null when the fix is more than CITY_RADIUS_KM from every available city.
        return nearestCity(pos.latitude, pos.longitude, availableCities())
    }
}

private const val CITY_RADIUS_KM = 80.0

val CITIES_GEO = listOf(
    City("tbilisi", "Tbilisi", "Georgia", "GEL", 41.7151, 44.8271),
    City("yerevan", "Yerevan", "Armenia", "AMD", 40.1792, 44.4991),
    City("belgrade", "Belgrade", "Serbia", "RSD", 44.7866, 20.4489),
    City("warszawa", "Warsaw", "Poland", "PLN", 52.2297, 21.0122),
    City("istanbul", "Istanbul", "Türkiye", "TRY", 41.0082, 28.9784),
    City("berlin", "Berlin", "Germany", "EUR", 52.52, 13.405),
    City("dubai", "Dubai", "UAE", "AED", 25.2048, 55.2708),
    City("roma", "Rome", "Italy", "EUR", 41.9028, 12.4964),
    City("paris", "Paris", "France", "EUR", 48.8566, 2.3522),
    City("madrid", "Madrid", "Spain", "EUR", 40.4168, -3.7038),
    City("lisboa", "Lisbon", "Portugal", "EUR", 38.7223, -9.1393),
    City("buenosaires", "Buenos Aires", "Argentina", "ARS", -34.6037, -58.3816),
    City("amsterdam", "Amsterdam", "Netherlands", "EUR", 52.3676, 4.9041),
)

/**
 * Haversine distance on a sphere of radius 6371 km. For example, Tbilisi to Yerevan (a latitude
 * difference of about 1.54°) comes out near 173 km.
 */
fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * r * asin(sqrt(a))
}

/**
 * An empty list gives null. The winner's distance is computed again for the radius check, so a
 * point 100 km from its nearest city also gives null.
 */
fun nearestCity(lat: Double, lon: Double, among: List<City> = CITIES_GEO): City? =
    among.minByOrNull { distanceKm(lat, lon, it.lat, it.lon) }
        ?.takeIf { distanceKm(lat, lon, it.lat, it.lon) <= CITY_RADIUS_KM }

// пока мир не загружен или в нём нет городов с ценами — первые 7 городов
fun availableCities(): List<City> {
    val cities = WorldRepository.world.value?.priceCities ?: emptyList()
    // With no price cities, the list is tbilisi, yerevan, belgrade, warszawa, istanbul, berlin and
    // dubai. Otherwise the CITIES_GEO order is kept, and ids not in CITIES_GEO are dropped.
    return if (cities.isEmpty()) CITIES_GEO.take(7) else CITIES_GEO.filter { it.id in cities }
}
