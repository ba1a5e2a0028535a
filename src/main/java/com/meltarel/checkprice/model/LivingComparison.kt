package com.meltarel.checkprice.model

data class LivingComparison(
    val base: WorldCity,      // the reference city
    val city: WorldCity,      // the city being compared against it
    val index: Double?,       // price ratio city / base (1.0 = same)
    val rows: List<LivingRow>,
) {
    val isBase: Boolean get() = base.id == city.id
    val compared: Int get() = rows.count { it.percent != null }   // rows with a usable value on both sides
    /**
     * Index 1.12 gives 12; a null index gives 0.
     */
    val percent: Int get() = Math.round(((index ?: 1.0) - 1.0) * 100).toInt()
}
