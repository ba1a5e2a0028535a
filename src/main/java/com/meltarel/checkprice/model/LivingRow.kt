package com.meltarel.checkprice.model

data class LivingRow(
    val item: LivingItem,
    val base: LivingValue?,   // value in the base city
    val city: LivingValue?,   // value in the compared city
) {
    /** City price vs base price as a percentage; null when either side is missing or not positive. */
    val percent: Int?
        get() {
            val b = base ?: return null
            val c = city ?: return null
            if (!(b.price > 0.0 && c.price > 0.0)) return null
            // Base 2.50 and city 3.00 give 20; a cheaper city gives a negative number.
            return Math.round((c.price / b.price - 1) * 100).toInt()
        }
}
