/*
 * Checks World.compare and Living.compare on small hand-built data. A city compared with itself is
 * the base. Percents are taken relative to the first city. No item priced on both sides gives
 * null, not equality.
 */
package com.meltarel.checkprice.world

import com.meltarel.checkprice.model.Living
import com.meltarel.checkprice.model.LivingItem
import com.meltarel.checkprice.model.LivingSection
import com.meltarel.checkprice.model.LivingValue
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.WorldCity
import com.meltarel.checkprice.model.WorldPrice
import com.meltarel.checkprice.model.WorldProduct
import com.meltarel.checkprice.model.compare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the world comparisons rest on. */
class WorldRulesTest {
    private val cities = listOf(
        WorldCity("tbilisi", "Tbilisi", "", "", "GEL", true),
        WorldCity("berlin", "Berlin", "", "", "EUR", false),
        WorldCity("oslo", "Oslo", "", "", "NOK", false),
    )

    @Test
    fun baseIsItselfAndNoSharedProductsGiveNoComparison() {
        // Milk costs 4.0 at the base price and 3.0 in Berlin. Oslo has no price.
        val milk = WorldProduct("4860003100123", "Milk", "", 4.0, "nikora", mapOf("berlin" to WorldPrice(3.0, 1.0, "Rewe")))
        val world = World("", "", cities, mapOf(milk.ean to milk))
        val self = world.compare("berlin", "berlin")!!
        assertTrue(self.isBase)
        assertEquals(listOf(1.0, 0.0, 1.0), listOf(self.index, self.percent.toDouble(), self.matched.toDouble()))
        // Against Tbilisi, Berlin is (3 − 4) / 4 = −25%. Against Berlin, Tbilisi is (4 − 3) / 3 ≈
        // +33%.
        assertEquals(-25, world.compare("tbilisi", "berlin")!!.percent)
        assertEquals(33, world.compare("berlin", "tbilisi")!!.percent)
        // Oslo shares no priced product with Tbilisi, so there is no comparison at all.
        assertNull(world.compare("tbilisi", "oslo"))

        // Living costs: a city without an item priced on both sides gets no index rather than "equal".
        val taxi = LivingItem("taxi", "Taxi")
        val v = LivingValue(10.0, 10.0, "GEL", "survey", "2025-05", "")
        val living = Living(listOf(LivingSection("transport", "Transport", listOf(taxi))), cities,
            mapOf("tbilisi" to mapOf("taxi" to v), "oslo" to mapOf("taxi" to v.copy(price = 0.0))))
        // Oslo's taxi at 0.0 counts as unpriced, so the index is null. Oslo against itself still
        // gets 1.0.
        assertNull(living.compare("transport", "tbilisi", "oslo")!!.index)
        assertEquals(1.0, living.compare("transport", "oslo", "oslo")!!.index)
    }
}
