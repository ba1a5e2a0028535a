/*
 * Room queries for the basket table, scoped by city: items is a Flow that re-emits whenever the
 * table changes, while inserts, deletes, quantity updates and single-row lookups are suspend
 * calls.
 */
package com.meltarel.checkprice.DB

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BasketDao {
    /**
     * Newest first, as created_at holds the millisecond time at which the item object was built.
     */
    @Query("SELECT * FROM basket WHERE city = :city ORDER BY created_at DESC")
    fun items(city: String): Flow<List<BasketItem>>

    /**
     * Without a conflict strategy Room aborts on a duplicate key, and a rowId of 0 lets SQLite
     * assign one.
     */
    @Insert
    suspend fun insert(item: BasketItem)

    @Query("DELETE FROM basket WHERE rowId = :rowId")
    suspend fun delete(rowId: Long)

    @Query("UPDATE basket SET quantity = :quantity WHERE rowId = :rowId")
    suspend fun setQuantity(rowId: Long, quantity: Int)

    @Query("DELETE FROM basket WHERE city = :city")
    suspend fun deleteAll(city: String)

    // Same barcode in the same shop and city
    @Query("SELECT * FROM basket WHERE barcode = :barcode AND shop_name = :shop AND city = :city LIMIT 1")
    suspend fun find(barcode: String, shop: String, city: String): BasketItem?

    // Same product in the same shop and city, whatever the barcode
    @Query("SELECT * FROM basket WHERE product_id = :productId AND shop_name = :shop AND city = :city LIMIT 1")
    suspend fun findById(productId: Int, shop: String, city: String): BasketItem?

    @Query("SELECT * FROM basket WHERE product_id = :productId LIMIT 1")
    suspend fun byProductId(productId: Int): BasketItem?

    @Query("SELECT COUNT(*) FROM basket")
    suspend fun count(): Int
}
