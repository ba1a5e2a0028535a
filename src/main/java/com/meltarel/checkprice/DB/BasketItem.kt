/*
 * One basket row, which holds a copy of a product's name, image, price, shop and barcode together
 * with its own quantity, creation time and city.
 */
package com.meltarel.checkprice.DB

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The city default matches the 'tbilisi' default that MIGRATION_4_5 gives older rows.
 */
@Entity(tableName = "basket")
data class BasketItem(
    @PrimaryKey(autoGenerate = true)
    val rowId: Long = 0,
    @ColumnInfo(name = "product_id")
    val productId: Int,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "image_url")
    val imageUrl: String,
    @ColumnInfo(name = "price")
    val price: Double,
    @ColumnInfo(name = "shop_name")
    val shopName: String,
    @ColumnInfo(name = "barcode")
    val barcode: String,
    @ColumnInfo(name = "quantity")
    val quantity: Int = 1,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "city", defaultValue = "tbilisi")
    val city: String = "tbilisi",
)
