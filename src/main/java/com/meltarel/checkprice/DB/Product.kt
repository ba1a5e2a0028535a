/*
 * One row of the prices table, keyed by a caller-supplied id; search holds a key that ProductDao
 * compares exactly, never by pattern.
 */
package com.meltarel.checkprice.DB

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "prices")
data class Product(
    @PrimaryKey
    val id: Int,
    val name: String,
    val price: Double,
    val imageUrl: String,
    val shop_name: String,
    val bar_code: String,
    val date_of_update: String,
    @ColumnInfo(name = "search", defaultValue = "")
    val search: String = "",
    @ColumnInfo(name = "is_in_itemslist")
    var isInItemslist: Boolean = false,
)
