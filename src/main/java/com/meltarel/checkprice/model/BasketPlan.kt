package com.meltarel.checkprice.model

data class BasketPlan(
    val kind: PlanKind,
    val items: List<PlannedItem>,
    val cheapest: Boolean = false,
) {
    val total: Double = items.sumOf { it.total }
    val shops: List<String> = items.map { it.shop }.distinct()
    /**
     * Joins each row id and shop, so two plans with the same items in the same order share a key.
     */
    val key: String = items.joinToString("|") { "${it.item.rowId}@${it.shop}" }
}
