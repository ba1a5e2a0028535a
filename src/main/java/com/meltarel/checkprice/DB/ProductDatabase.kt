/*
 * Defines the Room database file named prices, which holds the prices and basket tables at schema
 * version 6, and hands out one shared instance. getDatabase builds that instance once under a
 * lock. It registers migrations that step an older file up one version at a time, plus a callback
 * that seeds a newly created file. Room runs the migrations in sequence on open, so a version 1
 * file passes through all five steps.
 */
package com.meltarel.checkprice.DB

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [Product::class, BasketItem::class],
    version = 6,
    exportSchema = false,
)
abstract class ProductDatabase : RoomDatabase() {
    abstract val productDao: ProductDao
    abstract val basketDao: BasketDao

    companion object {
        /**
         * The cached instance, which is read and written only inside synchronized(this) in
         * getDatabase.
         */
        private var DB_INSTANCE: ProductDatabase? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE prices ADD COLUMN is_in_itemslist INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `prices_new` (
                        `id` INTEGER NOT NULL,
                        `name` TEXT NOT NULL,
                        `price` REAL NOT NULL,
                        `imageUrl` TEXT NOT NULL,
                        `shop_name` TEXT NOT NULL,
                        `bar_code` TEXT NOT NULL,
                        `date_of_update` TEXT NOT NULL,
                        `is_in_itemslist` INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent())

                // Copies is_in_cart when that column exists, otherwise writes 0 (SQLite refuses to
                // prepare a statement naming a missing column, so the check runs first).
                val flag = db.query("SELECT 1 FROM pragma_table_info('prices') WHERE name='is_in_cart'")
                    .use { if (it.moveToFirst()) "is_in_cart" else "0" }
                db.execSQL("""
                    INSERT INTO prices_new (id, name, price, imageUrl, shop_name, bar_code, date_of_update, is_in_itemslist)
                    SELECT id, name, price, imageUrl, shop_name, bar_code, date_of_update,
                           $flag
                    FROM prices
                """.trimIndent())

                // The old table is dropped only after its rows are copied, and the rename gives
                // the new table the name the Product entity expects.
                db.execSQL("DROP TABLE prices")
                db.execSQL("ALTER TABLE prices_new RENAME TO prices")
            }
        }

        /**
         * This step creates basket without city, and MIGRATION_4_5 adds that column, so the schema
         * ends up matching BasketItem.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `basket` (
                        `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `product_id` INTEGER NOT NULL,
                        `name` TEXT NOT NULL,
                        `image_url` TEXT NOT NULL,
                        `price` REAL NOT NULL,
                        `shop_name` TEXT NOT NULL,
                        `barcode` TEXT NOT NULL,
                        `quantity` INTEGER NOT NULL,
                        `created_at` INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The DEFAULT clause fills existing basket rows with 'tbilisi', the same
                // defaultValue declared on BasketItem.city.
                db.execSQL("ALTER TABLE basket ADD COLUMN city TEXT NOT NULL DEFAULT 'tbilisi'")
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add `search` column and drop all existing rows.
                db.execSQL("ALTER TABLE prices ADD COLUMN search TEXT NOT NULL DEFAULT ''")
                // Clearing prices leaves no stored product with the empty search default; basket
                // rows keep their own copied fields and are not touched.
                db.execSQL("DELETE FROM prices")
            }
        }

        fun getDatabase(context: Context): ProductDatabase {
            synchronized(this) {
                // The first caller builds and caches the instance, and later callers get the
                // cached one; applicationContext keeps the database from holding a shorter-lived
                // context.
                return DB_INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ProductDatabase::class.java,
                    "prices"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .addCallback(PrepopulateRoomCallback(context.applicationContext))
                    .build()
                    .also { DB_INSTANCE = it }
            }
        }
    }
}
