package com.meltarel.checkprice.model

/** A product tracked abroad: barcode, name, image, price and shop in Tbilisi, and prices per city keyed by city id. */
data class WorldProduct(
    val ean: String,
    val name: String,
    val imageUrl: String,
    val tbilisiPrice: Double?,
    val tbilisiShop: String?,
    val cities: Map<String, WorldPrice>,
)
