/*
 * Writes SQLite files by hand at an older schema version, then opens them through Room so
 * ProductDatabase's migrations run before the DAOs are queried. oldFile creates each file with raw
 * SQL and stamps its version, and Room reads that version to choose the migration path. The first
 * case opens the file named "prices" through getDatabase. The second builds its own Room instance
 * on "v2" with every migration listed.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.ProductDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Room opens databases left by older app versions through ProductDatabase's migrations. */
@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Makes the parent folder first, since a fresh data directory may not have it yet. Setting
     * db.version writes SQLite's user_version, the number Room compares with its own to choose
     * migrations. use closes the handle so Room can open the file next.
     */
    private fun oldFile(name: String, version: Int, vararg sql: String) {
        val file = ctx.getDatabasePath(name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach(db::execSQL)
            db.version = version
        }
    }

    /**
     * The old prices schema shared by both cases, with is_in_itemslist defaulting to 0.
     */
    private val prices = "CREATE TABLE prices (id INTEGER NOT NULL, name TEXT NOT NULL, price REAL NOT NULL, " +
        "imageUrl TEXT NOT NULL, shop_name TEXT NOT NULL, bar_code TEXT NOT NULL, date_of_update TEXT NOT NULL, " +
        "is_in_itemslist INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id))"
    private val milk = "INSERT INTO prices VALUES (1, 'Milk', 4.15, '', 'carrefour', '4860003100123', '2025-06-02', 1)"

    @Test
    fun versionsTwoAndFourMigrateToSix() = runBlocking {
        // Version 4: a basket without cities; its rows join tbilisi and the old prices go.
        oldFile("prices", 4, prices, milk,
            "CREATE TABLE basket (rowId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, product_id INTEGER NOT NULL, " +
                "name TEXT NOT NULL, image_url TEXT NOT NULL, price REAL NOT NULL, shop_name TEXT NOT NULL, " +
                "barcode TEXT NOT NULL, quantity INTEGER NOT NULL, created_at INTEGER NOT NULL)",
            "INSERT INTO basket VALUES (1, 1, 'Milk', '', 4.15, 'carrefour', '4860003100123', 2, 5)")
        val db = ProductDatabase.getDatabase(ctx)
        // Migrating empties the old catalogue, so the milk row is gone and the count is 0.
        assertEquals(0, db.productDao.count())
        // first() takes the flow's current list, and the basket row's quantity of 2 must survive
        // the migration.
        assertEquals(listOf("Milk" to 2), db.basketDao.items("tbilisi").first().map { it.name to it.quantity })

        // Version 2 (prices only) goes through every migration.
        oldFile("v2", 2, prices, milk)
        val v2 = Room.databaseBuilder(ctx, ProductDatabase::class.java, "v2").addMigrations(
            ProductDatabase.MIGRATION_1_2, ProductDatabase.MIGRATION_2_3, ProductDatabase.MIGRATION_3_4,
            ProductDatabase.MIGRATION_4_5, ProductDatabase.MIGRATION_5_6,
        ).build()
        assertEquals(0, v2.productDao.count())
        // No city is passed here, and the next line reads the row back under tbilisi.
        v2.basketDao.insert(BasketItem(productId = 1, name = "Milk", imageUrl = "", price = 4.15, shopName = "nikora", barcode = "1"))
        assertEquals(listOf("tbilisi"), v2.basketDao.items("tbilisi").first().map { it.city })
    }
}
