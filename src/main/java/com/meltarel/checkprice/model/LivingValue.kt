/*
 * One price with its local amount, currency, source, source date and note.
 */
package com.meltarel.checkprice.model

data class LivingValue(
    val price: Double,
    val local: Double,
    val currency: String,
    val source: String,
    val sourceDate: String,
    val note: String,
)
