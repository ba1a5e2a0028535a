package com.meltarel.checkprice.model

/**
 * A currency monetary values can be shown in: its code, symbol, number of decimals and the
 * name used when it is spoken.
 */
data class Currency(val code: String, val symbol: String, val decimals: Int, val spokenName: String)
