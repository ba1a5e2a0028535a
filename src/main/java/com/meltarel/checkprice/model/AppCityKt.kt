@file:JvmName("AppCityKt")

package com.meltarel.checkprice.model

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A position farther than this from every candidate city gives no match.
 */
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
 * Haversine great-circle distance with a 6371 km Earth radius; Tbilisi to Yerevan gives roughly
 * 170 km.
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
 * Returns null for an empty list or when the nearest city lies beyond CITY_RADIUS_KM.
 */
fun nearestCity(lat: Double, lon: Double, among: List<City> = CITIES_GEO): City? =
    among.minByOrNull { distanceKm(lat, lon, it.lat, it.lon) }
        ?.takeIf { distanceKm(lat, lon, it.lat, it.lon) <= CITY_RADIUS_KM }

// пока мир не загружен или в нём нет городов с ценами — первые 7 городов
fun availableCities(): List<City> {
    val cities = WorldRepository.world.value?.priceCities ?: emptyList()
    // Output keeps CITIES_GEO order; price-city ids absent from CITIES_GEO are dropped.
    return if (cities.isEmpty()) CITIES_GEO.take(7) else CITIES_GEO.filter { it.id in cities }
}
