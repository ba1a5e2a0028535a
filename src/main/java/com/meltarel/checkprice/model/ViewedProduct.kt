package com.meltarel.checkprice.model

/** A product the user opened or scanned, in the city where it was seen. */
data class ViewedProduct(
    val productId: Int,
    val barcode: String,
    val name: String,
    val imageUrl: String,
    val scanned: Boolean,
    val time: Long,
    val city: String,
) {
    /** The same key as [groupSameProducts]: the real barcode, else the product id. */
    val key: String get() = if (isRealBarcode(barcode)) barcode else "id:$productId"
}
