/*
 * A titled group of living items, identified by its id.
 */
package com.meltarel.checkprice.model

data class LivingSection(
    val id: String,
    val title: String,
    val items: List<LivingItem>,
)
