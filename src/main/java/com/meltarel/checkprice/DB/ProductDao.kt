/*
 * Room queries over the prices table: upserts that replace rows with the same id, counts, shop
 * listings, and lookups by id, name pattern, exact or prefix barcode, or the is_in_itemslist flag.
 */
package com.meltarel.checkprice.DB

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProductDao {
    /**
     * REPLACE removes the row with the same id and writes the new one whole, so the new object's
     * search and isInItemslist values overwrite the stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProductList(vararg products: Product?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateProduct(product: Product)

    @Query("SELECT COUNT(*) FROM prices")
    suspend fun count(): Int

    // Exact match by normalized product name OR barcode.
    @Query("""
        SELECT * FROM prices
        WHERE search = :query OR bar_code = :barcode
    """)
    /**
     * The parameter named barcode is compared to bar_code exactly, so callers must pass the
     * barcode in its stored form.
     */
    suspend fun getProductsByNameOrBarcode(query: String, barcode: String): List<Product>

    @Query("SELECT DISTINCT shop_name FROM prices ORDER BY shop_name")
    suspend fun shopNames(): List<String>

    @Query("SELECT COUNT(DISTINCT shop_name) FROM prices")
    suspend fun shopCount(): Int

    @Query("SELECT * FROM prices")
    suspend fun getProducts(): List<Product>

    /**
     * searchText is used as the LIKE pattern exactly as given, so the caller must add any %
     * wildcards; SQLite's LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM prices WHERE name LIKE :searchText ORDER BY price ASC")
    suspend fun getProductsByText(searchText: String): List<Product>

    /**
     * Matches barcodes that start with barCode or that have the form GEN-barCode-…; for example,
     * '4860' matches '48601234' and 'GEN-4860-7'.
     */
    @Query("SELECT * FROM prices WHERE (bar_code LIKE :barCode || '%' OR bar_code LIKE 'GEN-' || :barCode || '-%') ORDER BY price ASC")
    suspend fun getProductsByPartialBarCode(barCode: String): List<Product>

    @Query("SELECT * FROM prices WHERE bar_code = :barCode ORDER BY price ASC")
    suspend fun getProductsByBarCode(barCode: String): List<Product>

    @Query("SELECT * FROM prices WHERE id = :id")
    suspend fun getProductById(id: Int): List<Product>

    @Query("DELETE FROM prices")
    suspend fun deleteAll()

    @Query("SELECT * FROM prices WHERE is_in_itemslist = 1")
    suspend fun getFilteredProductsFromDatabase(): List<Product>
}
