/*
 * Plain JUnit tests, without Robolectric, of the pure functions behind search results and product
 * cards. They cover choosing one offer per shop, grouping by barcode, trimming display names, and
 * telling real barcodes from shop codes.
 */
package com.meltarel.checkprice.search

import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.model.groupSameProducts
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.model.offersByShop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules search results and product cards rest on. */
class SearchRulesTest {
    /**
     * Every row is named Milk, so only code, shop, price and date decide the outcome.
     */
    private fun p(id: Int, shop: String, price: Double, code: String = "4860003100123", date: String = "2025-06-02") =
        Product(id, "Milk", price, "", shop, code, date)

    @Test
    fun offersByShopKeepsTheNewestOfferPerShopCheapestFirst() {
        val offers = offersByShop(
            listOf(p(1, "nikora", 3.0, date = "2025-06-01"), p(2, "nikora", 4.5), p(3, "spar", 4.0))
        )
        // The shop's older offer at 3.0 loses to its newest at 4.5 despite being cheaper. The
        // other shop's 4.0 then sorts first.
        assertEquals(listOf(3, 2), offers.map { it.id })
    }

    @Test
    fun sameBarcodeGroupsAndOtherCodesStayApart() {
        val groups = groupSameProducts(
            listOf(
                p(1, "nikora", 4.3), p(2, "spar", 4.1),
                p(3, "nikora", 5.2, code = "5507"), p(4, "spar", 4.9, code = "5507"),
                p(5, "agrohub", 2.0, code = "4860311000726"),
            )
        )
        // Groups cheapest first; short shop codes are not barcodes, so each such row is alone.
        assertEquals(listOf(listOf(5), listOf(2, 1), listOf(4), listOf(3)), groups.map { g -> g.map { it.id } })
    }

    @Test
    fun displayNameCutsCodeTailsAndRealBarcodesAreEightToFourteenDigits() {
        // A trailing code after a slash or a space is cut, and so is a bare slash, while an
        // ordinary name stays as it is.
        assertEquals("Black Snow", displayName("Black Snow / 50191"))
        assertEquals("New Melba", displayName("New Melba 77230166 "))
        assertEquals("Shop item", displayName("Shop item /"))
        assertEquals("Milk 3.2%, 1 l", displayName("Milk 3.2%, 1 l"))
        // Eight and fourteen digits pass, while five digits, fifteen digits or digits with spaces
        // fail.
        assertTrue(isRealBarcode("48600031"))
        assertTrue(isRealBarcode("48600031001234"))
        assertFalse(isRealBarcode("21045"))
        assertFalse(isRealBarcode("486000310012345"))
        assertFalse(isRealBarcode("4860 0031 0012"))
    }
}
