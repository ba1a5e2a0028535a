package com.meltarel.checkprice.model

/** One matched product's prices in both cities. */
data class ComparedProduct(val product: WorldProduct, val basePrice: Double, val cityPrice: Double) {
    /**
     * For example, basePrice 2.00 and cityPrice 2.50 give 25.
     */
    val percent: Int
        get() = Math.round((cityPrice / basePrice - 1) * 100).toInt()
}
