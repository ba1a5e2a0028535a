package com.meltarel.checkprice.model

/** Price split into whole lari and a two-digit tetri part. */
data class PriceParts(val whole: String, val fraction: String)
