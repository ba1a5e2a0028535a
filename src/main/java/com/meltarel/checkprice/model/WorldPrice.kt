package com.meltarel.checkprice.model

/** A product's price in one city, together with its [local] value and the [store] it was seen in. */
data class WorldPrice(val price: Double, val local: Double, val store: String)
