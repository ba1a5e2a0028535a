package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.BasketItem

/** One basket line priced at a shop. */
data class PlannedItem(
    val item: BasketItem,
    val shop: String,
    val unitPrice: Double,
    val productId: Int,
) {
    /**
     * Quantity times unit price, e.g. 3 at 2.50 gives 7.50.
     */
    val total get() = unitPrice * item.quantity
}
