package com.meltarel.checkprice.model

/** A manually chosen shop and when it was chosen (epoch ms). */
data class ShopVisit(val shop: String, val since: Long) {
    /** True while the pick is younger than [CurrentShop.VISIT_MS]. */
    fun isCurrent(): Boolean = System.currentTimeMillis() - since < CurrentShop.VISIT_MS
}
