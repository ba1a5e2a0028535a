/*
 * Keeps one chosen start place per city id in a preferences file named "place", one JSON object
 * with lat, lon, label and kind per entry, and mirrors them in a StateFlow for the UI. init loads
 * the file once; set calls init itself, updates the flow, then writes preferences. addressAt and
 * search look places up with Geocoder and turn any failure into null.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The start place picked for each city (by city id), kept in preferences; geocoding on Android's Geocoder. */
object UserPlace {
    /**
     * Null until init has run; it also serves as the once-only flag.
     */
    private var prefs: SharedPreferences? = null
    private val _places = MutableStateFlow<Map<String, Place>>(emptyMap())
    val places: StateFlow<Map<String, Place>> = _places

    fun init(context: Context) {
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences("place", Context.MODE_PRIVATE)
        prefs = p
        // An entry that is not a string, lacks a field or has an unknown kind is dropped instead
        // of failing the whole load.
        _places.value = p.all.mapNotNull { (city, v) ->
            runCatching {
                val o = JSONObject(v as String)
                city to Place(o.getDouble("lat"), o.getDouble("lon"), o.getString("label"), PlaceKind.valueOf(o.getString("kind")))
            }.getOrNull()
        }.toMap()
    }

    /** Stores [place] for [cityId]; null forgets the city's place. */
    fun set(context: Context, cityId: String, place: Place?) {
        init(context)
        // The flow changes before the write, so observers see the new place even though apply()
        // writes to disk asynchronously.
        _places.value = if (place == null) _places.value - cityId else _places.value + (cityId to place)
        prefs?.edit()?.apply {
            if (place == null) remove(cityId)
            else putString(
                cityId,
                JSONObject().put("lat", place.lat).put("lon", place.lon)
                    .put("label", place.label).put("kind", place.kind.name).toString(),
            )
        }?.apply()
    }

    /** The address line at a point, or null when nothing is known there. */
    suspend fun addressAt(context: Context, lat: Double, lon: Double): String? = withContext(Dispatchers.IO) {
        @Suppress("DEPRECATION")
        runCatching { Geocoder(context).getFromLocation(lat, lon, 1)?.firstOrNull()?.getAddressLine(0) }.getOrNull()
    }

    /** Addresses matching [query] in [city]; null when the search itself failed. */
    suspend fun search(context: Context, query: String, city: City): List<Place>? = runCatching {
        // The city name is appended so the geocoder looks within that city, e.g. "Main St" is sent
        // as "Main St, " plus the city name.
        val name = "$query, ${city.name}"
        // From API 33 the listener form is used and its callback resumes the coroutine; older
        // devices make the blocking deprecated call on the IO dispatcher.
        val found: List<Address> = if (Build.VERSION.SDK_INT >= 33) {
            suspendCancellableCoroutine { cont ->
                Geocoder(context).getFromLocationName(name, 5, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) = cont.resume(addresses)
                    // The error becomes an IOException, which runCatching turns into a null
                    // result.
                    override fun onError(errorMessage: String?) = cont.resumeWithException(IOException(errorMessage))
                })
            }
        } else withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocationName(name, 5).orEmpty()
        }
        // Only addresses in this city (within 50 km of its centre) are offered.
        found.filter { distanceKm(city.lat, city.lon, it.latitude, it.longitude) <= 50.0 }
            .map { Place(it.latitude, it.longitude, it.getAddressLine(0) ?: query, PlaceKind.Address) }
    }.getOrNull()
}
