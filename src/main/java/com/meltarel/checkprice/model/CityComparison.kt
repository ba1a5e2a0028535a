/*
 * Compares one city's prices to a base city's over matched products; the count, percent and totals
 * are recomputed on each read.
 */
package com.meltarel.checkprice.model

data class CityComparison(val base: WorldCity, val city: WorldCity, val index: Double, val rows: List<ComparedProduct>) {
    val matched: Int
        get() = rows.size
    /**
     * An index of 1.15 yields 15, and 0.9 yields -10.
     */
    val percent: Int
        get() = Math.round((index - 1) * 100).toInt()
    val isBase: Boolean
        get() = base.id == city.id
    val baseTotal: Double
        get() = rows.sumOf { it.basePrice }
    val cityTotal: Double
        get() = rows.sumOf { it.cityPrice }
}
