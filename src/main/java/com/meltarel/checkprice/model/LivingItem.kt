package com.meltarel.checkprice.model

/** One cost-of-living item of a [LivingSection]. */
data class LivingItem(val id: String, val name: String)
