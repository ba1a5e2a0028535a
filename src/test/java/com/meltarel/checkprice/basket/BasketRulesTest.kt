package com.meltarel.checkprice.basket

import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.Branch
import com.meltarel.checkprice.model.PlanKind
import com.meltarel.checkprice.model.StoreLocations
import com.meltarel.checkprice.model.planBasket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the basket rests on: nearest branches and ties between plans. */
class BasketRulesTest {
    private fun b(id: String, lat: Double, lon: Double) = Branch(id, id, lat, lon, "")

    @Test
    fun nearestBranchIsTheClosestOfEachAskedShopWithoutRoute() = runBlocking {
        val branches = mapOf(
            "nikora" to listOf(b("far", 41.78, 44.76), b("near", 41.711, 44.757)),
            "spar" to listOf(b("spar", 41.70, 44.79)),
        )
        val near = StoreLocations.nearest(41.7106, 44.7562, branches, listOf("nikora", "agrohub"))
        assertEquals(listOf("nikora"), near.keys.toList())
        val n = near.getValue("nikora")
        assertEquals(listOf("near", null), listOf(n.branch.id, n.route))
        assertEquals(0.08, n.straightKm, 0.01)
    }

    @Test
    fun tiedPlansRankFewerStopsFirstThenAsAdded() {
        fun p(id: Int, shop: String, price: Double, code: String) = Product(id, "x", price, "", shop, code, "2025-06-02")
        val milk = BasketItem(1, 11, "Milk", "", 4.0, "nikora", "4860003100123")
        val bread = BasketItem(2, 12, "Bread", "", 1.0, "spar", "4860311000580")
        val offers = mapOf(1L to listOf(p(21, "spar", 4.0, milk.barcode)), 2L to listOf(p(22, "nikora", 1.0, bread.barcode)))
        val plans = planBasket(listOf(milk, bread), offers)
        assertEquals(
            listOf(PlanKind.OneShop to listOf("nikora"), PlanKind.OneShop to listOf("spar"), PlanKind.AsAdded to listOf("nikora", "spar")),
            plans.map { it.kind to it.shops },
        )
        assertEquals(listOf(true, true, true), plans.map { it.cheapest })
        // Same total and stops: the plan as added comes first.
        assertEquals(listOf(PlanKind.AsAdded, PlanKind.OneShop), planBasket(listOf(milk), offers).map { it.kind })
    }
}
