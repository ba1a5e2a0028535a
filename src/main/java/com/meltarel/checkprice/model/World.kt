package com.meltarel.checkprice.model

import org.json.JSONObject
import kotlin.math.exp
import kotlin.math.ln

/** Снимок мировых цен: города, общий каталог товаров и курсы валют. */
data class World(
    val date: String,
    val ratesDate: String,
    val cities: List<WorldCity>,
    val products: Map<String, WorldProduct>,     // нормализованный ean → продукт
    val rates: Map<String, Double> = emptyMap(), // валюта → курс
    val living: Living? = null,
    val priceCities: List<String> = emptyList(),
) {
    /**
     * Cities whose base flag is false, i.e. every city except the base.
     */
    val abroad: List<WorldCity> get() = cities.filter { !it.base }
    fun city(id: String) = cities.firstOrNull { it.id == id }
    /**
     * Barcodes are normalized before lookup so they match the catalog keys; if normEan gives null,
     * the result is null.
     */
    fun product(barcode: String) = normEan(barcode)?.let { products[it] }
}

/** Per-product price ratios beyond this factor (in either direction) are treated as data errors. */
private const val MAX_RATIO = 3.0

/** Canonical form of a product barcode: digits only, leading zeros stripped. Null if it has non-digits or fewer than 8 digits left. */
fun normEan(barcode: String): String? =
    barcode.trim().takeIf { it.all(Char::isDigit) }?.trimStart('0')?.takeIf { it.length >= 8 }

// ── Living-cost module ──

fun parseLiving(o: JSONObject): Living {
    val sectionsArr = o.getJSONArray("sections")
    val sections = (0 until sectionsArr.length()).map { i ->
        val s = sectionsArr.getJSONObject(i)
        val itemsArr = s.getJSONArray("items")
        val items = (0 until itemsArr.length()).map { j ->
            val item = itemsArr.getJSONObject(j)
            LivingItem(item.getString("id"), item.getString("name"))
        }
        LivingSection(s.getString("id"), s.getString("title"), items)
    }
    val citiesArr = o.getJSONArray("cities")
    val cities = (0 until citiesArr.length()).map { i ->
        val city = citiesArr.getJSONObject(i)
        WorldCity(
            city.getString("id"),
            city.getString("name"),
            city.optString("country"),
            city.optString("countryCode"),
            "",
            city.getString("id") == "tbilisi",
        )
    }
    val values = o.getJSONObject("values").let { root ->
        root.keys().asSequence().associateWith { cityId ->
            val cityObj = root.getJSONObject(cityId)
            cityObj.keys().asSequence().associateWith { code ->
                val v = cityObj.getJSONObject(code)
                LivingValue(
                    price = v.getDouble("price"),
                    local = v.optDouble("local"),
                    currency = v.optString("currency"),
                    source = v.optString("source"),
                    sourceDate = v.optString("sourceDate"),
                    note = v.optString("note"),
                )
            }
        }
    }
    return Living(sections, cities, values)
}

/** Row-by-row comparison of one city against the base city; `index` is a geometric mean over the rows priced in both cities. */
fun Living.compare(sectionId: String, baseId: String, cityId: String): LivingComparison? {
    val section = sections.find { it.id == sectionId } ?: return null
    val base = city(baseId) ?: return null
    val target = city(cityId) ?: return null
    val rows = section.items.map { item ->
        LivingRow(item, values[baseId]?.get(item.id), values[cityId]?.get(item.id))
    }.filter { it.base != null || it.city != null }
    val shared = rows.filter { it.percent != null }
    val geoMean = when {
        baseId == cityId -> 1.0
        // Null rather than 1.0 when no row is priced on both sides, so "no data" is not shown as
        // "equal".
        shared.isEmpty() -> null
        else -> exp(shared.sumOf { ln(it.city!!.price / it.base!!.price) } / shared.size)
    }
    return LivingComparison(base, target, geoMean, rows)
}

/**
 * Tbilisi prices are stored in their own field, so the per-city map is never consulted for it.
 */
fun WorldProduct.priceIn(cityId: String): Double? =
    if (cityId == "tbilisi") tbilisiPrice else cities[cityId]?.price

/**
 * Comparison of [cityId] against [baseId] by the intersection of product sets.
 * The index is the geometric mean of price ratios: averaging logs makes the result
 * independent of the measurement direction, so "Vienna is 5% more expensive than Tbilisi"
 * always pairs with "Tbilisi is 5% cheaper than Vienna". Per-product extreme ratios
 * (possible data errors) are discarded.
 */
fun World.compare(baseId: String, cityId: String): CityComparison? {
    val base = city(baseId) ?: return null
    val target = city(cityId) ?: return null
    val rows = products.values.mapNotNull { p ->
        val b = p.priceIn(baseId) ?: return@mapNotNull null
        val c = p.priceIn(cityId) ?: return@mapNotNull null
        // Ratios beyond MAX_RATIO either way are dropped: with 3.0, a base of 2.00 keeps city
        // prices from about 0.67 to 6.00. A non-positive base is skipped so the ratio and its log
        // stay defined.
        if (b <= 0 || c / b > MAX_RATIO || c / b < 1 / MAX_RATIO) return@mapNotNull null
        ComparedProduct(p, b, c)
    }
    // With no products priced in both cities there is nothing to average, so the comparison is
    // null; a city against itself still gets index 1.0 even when empty.
    if (rows.isEmpty() && baseId != cityId) return null
    val index = if (baseId == cityId) 1.0
    else exp(rows.sumOf { ln(it.cityPrice / it.basePrice) } / rows.size)
    return CityComparison(base, target, index, rows)
}
