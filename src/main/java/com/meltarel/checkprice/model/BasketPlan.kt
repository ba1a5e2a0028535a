package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product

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

/**
 * Builds the candidate plans for one basket across several shops, ranked by
 * total cost.
 *
 * @param items the shopping list.
 * @param offers for each line, the matching products at other shops, keyed by
 *   the line's rowId.
 * @param maxPlans how many candidates to offer.
 */
fun planBasket(
    items: List<BasketItem>,
    offers: Map<Long, List<Product>>,
    maxPlans: Int = 4,
): List<BasketPlan> {
    if (items.isEmpty()) return emptyList()

    // Price and product id at every shop, per line. An offer at the line's own
    // shop replaces the price stored on the line.
    val options: Map<Long, Map<String, Pair<Double, Int>>> = items.associate { item ->
        val priceAtEachShop: Map<String, Pair<Double, Int>> =
            mapOf(item.shopName to (item.price to item.productId)) +
                offers[item.rowId].orEmpty().associate { it.shop_name to (it.price to it.id) }
        // Items with the same rowId collapse here, and the later one wins. An offer at the line's
        // own shop replaces the stored price, because the plus keeps right-hand values.
        item.rowId to priceAtEachShop
    }

    val allShops = options.values.flatMap { it.keys }.distinct()

    // --- Explicit candidates: "where might we go?" ------------------------
    val candidates = mutableListOf<BasketPlan>()

    // Every line at the shop it was added with.
    candidates += BasketPlan(
        PlanKind.AsAdded,
        items.map { pickItem(options, it, it.shopName)!! },
    )

    // Buy every line at its cheapest shop. If that lands on one shop, it is a
    // one-shop plan.
    val overall = items.map { cheapestAmong(options, it, allShops)!! }
    // The as-added plan uses !! safely, because every line has its own shop in options.
    candidates += BasketPlan(
        kind = if (overall.map { it.shop }.distinct().size == 1) PlanKind.OneShop
        else PlanKind.Split,
        items = overall,
    )

    // When the cheapest-per-line plan spreads over more than two shops, also
    // offer the cheapest plan restricted to a single pair of shops.
    val overallShops = overall.map { it.shop }.distinct().size
    if (overallShops > 2) {
        // With n shops this gives n(n-1)/2 pairs, and each pair scans every line. For 5 shops that
        // is 10 pairs.
        val pairs: List<List<String>> = allShops.flatMapIndexed { i, a ->
            allShops.drop(i + 1).map { b -> listOf(a, b) }
        }
        val restrictedSplits: List<List<PlannedItem>> = pairs.mapNotNull { pair ->
            // A pair is only a plan if every line exists at one of its shops.
            if (items.all { cheapestAmong(options, it, pair) != null }) {
                // This runs again only after the check above has proved every line resolves, so
                // the !! cannot fail.
                items.map { cheapestAmong(options, it, pair)!! }
            } else null
        }

        // Keep the cheapest restricted split that really uses both shops.
        restrictedSplits
            .filter { it.map { p -> p.shop }.distinct().size == 2 }
            .minByOrNull { it.sumOf(PlannedItem::total) }
            ?.let { candidates += BasketPlan(PlanKind.Split, it) }
    }

    // One trip to a single shop, for every shop that carries the whole list.
    allShops
        .mapNotNull { shop -> items.map { pickItem(options, it, shop) ?: return@mapNotNull null } }
        .forEach { candidates += BasketPlan(PlanKind.OneShop, it) }

    // --- Rank, then choose what to show ----------------------------------

    val cheapestFirst = compareBy<BasketPlan> { it.total }
        // On a tie, prefer the plan that needs fewer stops.
        .thenBy { it.shops.size }
        // ...and then the plan as the lines were added.
        .thenBy { it.kind != PlanKind.AsAdded }

    val chosen = candidates
        .distinctBy { it.key }
        .sortedWith(cheapestFirst)
        .take(maxPlans)
        // The as-added plan always stays in the result, replacing the last
        // one if it was cut.
        .let { ranked ->
            if (ranked.none { it.kind == PlanKind.AsAdded }) {
                // Reached only when sorting and the cut dropped the as-added plan. distinctBy
                // keeps the first plan per key, so the as-added plan can lose to an equal earlier
                // plan. The plan added back can then repeat a kept one. With maxPlans of 0 the
                // empty list stays empty and the plan is just appended.
                ranked.dropLast(1) + candidates.first { it.kind == PlanKind.AsAdded }
            } else ranked
        }

    // Mark every plan within 0.005 of the cheapest as best.
    val cheapest = chosen.minOf { it.total }
    // Equality is not tested exactly, because summing Doubles can leave totals apart by a tiny
    // amount. With a cheapest of 12.30, a plan at 12.304 is best and one at 12.31 is not.
    return chosen.map { it.copy(cheapest = (it.total - cheapest) < 0.005) }
}

private fun pickItem(
    options: Map<Long, Map<String, Pair<Double, Int>>>,
    item: BasketItem,
    shop: String,
): PlannedItem? {
    // getValue never throws for a listed item, because options holds every item's rowId. A shop
    // without the line gives null.
    val (price, productId) = options.getValue(item.rowId)[shop] ?: return null
    return PlannedItem(
        item = item,
        shop = shop,
        unitPrice = price,
        productId = productId,
    )
}

private fun cheapestAmong(
    options: Map<Long, Map<String, Pair<Double, Int>>>,
    item: BasketItem,
    shops: Collection<String>,
): PlannedItem? =
    shops.mapNotNull { pickItem(options, item, it) }.minByOrNull { it.unitPrice }

/**
 * Shops that carry every line, with the basket total at each, cheapest first.
 */
fun shopsWithEverything(
    items: List<BasketItem>,
    offers: Map<Long, List<Product>>,
): List<Pair<String, Double>> {
    if (items.isEmpty()) return emptyList()

    val perShop = items.map { item ->
        buildMap {
            put(item.shopName, item.price)
            offers[item.rowId].orEmpty().forEach { put(it.shop_name, it.price) }
        }
    }

    // The intersection runs after the empty check, so reduce always has at least one set. Each
    // total multiplies the unit price by the line's quantity.
    return perShop
        .map { it.keys }
        .reduce { acc, keys -> acc intersect keys }
        .map { shop ->
            shop to items.indices.sumOf { i -> perShop[i].getValue(shop) * items[i].quantity }
        }
        .sortedBy { it.second }
}
