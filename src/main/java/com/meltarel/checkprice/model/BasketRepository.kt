/*
 * Keeps a shopping basket in the local database through BasketDao, with every row scoped to the
 * city currently held in AppCity.id. The items flow follows that city, while add, find and remove
 * first resolve a product to an existing row in the current city. A one-time migration copies
 * Firestore cache entries into the local table, guarded by a SharedPreferences flag. A single
 * shared instance is built lazily by get.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.google.firebase.installations.FirebaseInstallations
import com.meltarel.checkprice.DB.BasketDao
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.tasks.await

class BasketRepository(private val dao: BasketDao) {
    /**
     * Read fresh on each access, so every write uses the city that is current at call time.
     */
    private val city: String
        get() = AppCity.id.value

    /**
     * flatMapLatest drops the previous city's query when the city changes, so only the latest
     * city's rows are emitted.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val items: Flow<List<BasketItem>> = AppCity.id.flatMapLatest { dao.items(it) }

    /** Add a product: increments the quantity if this product is already in the basket
     * (keyed by barcode+shop, falling back to the product id for barcode-less entries). */
    suspend fun add(product: Product, quantity: Int = 1) {
        // With a quantity of 2 already stored, adding with the default of 1 sets the row to 3
        // instead of inserting a duplicate.
        val existing = find(product)
        if (existing != null) {
            dao.setQuantity(existing.rowId, existing.quantity + quantity)
        } else {
            dao.insert(
                BasketItem(
                    productId = product.id,
                    name = product.name,
                    imageUrl = product.imageUrl,
                    price = product.price,
                    shopName = product.shop_name,
                    barcode = product.bar_code,
                    quantity = quantity,
                    city = city,
                )
            )
        }
    }

    /**
     * Both lookups are also narrowed by shop name and current city, so the same barcode in another
     * shop or city is a separate row.
     */
    suspend fun find(product: Product): BasketItem? =
        if (isRealBarcode(product.bar_code)) dao.find(product.bar_code, product.shop_name, city)
        else dao.findById(product.id, product.shop_name, city)

    suspend fun remove(product: Product) {
        // Does nothing if the product is not in the basket.
        find(product)?.let { dao.delete(it.rowId) }
    }

    suspend fun remove(item: BasketItem) = dao.delete(item.rowId)

    /**
     * A quantity of zero or below deletes the row rather than storing it.
     */
    suspend fun setQuantity(item: BasketItem, quantity: Int) =
        if (quantity <= 0) dao.delete(item.rowId) else dao.setQuantity(item.rowId, quantity)

    /**
     * Clears only the current city's rows.
     */
    suspend fun removeAll() = dao.deleteAll(city)

    /**
     * One-time copy of basket items from the Firestore "itemslistItems" collection (read from the
     * local Firestore cache) into the local DB. Skipped when the local basket already has items.
     * Failures are logged and swallowed; the migration is marked done either way.
     */
    suspend fun migrateFromFirestore(context: Context) {
        val prefs = context.getSharedPreferences("basket", Context.MODE_PRIVATE)
        if (prefs.getBoolean("migrated_from_firestore", false)) return
        runCatching {
            // return@runCatching leaves only the lambda, so the flag below is still written.
            if (dao.count() != 0) return@runCatching // basket already has data, skip import
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val installationId = FirebaseInstallations.getInstance().id.await()
            val db = FirebaseFirestore.getInstance()
            // Source.CACHE reads the device's local Firestore cache only, and both id filters must
            // match.
            val docs = db.collection("itemslistItems")
                .whereEqualTo("androidId", androidId)
                .whereEqualTo("firebaseInstallationId", installationId)
                .get(Source.CACHE)
                .await()
            // Oldest first by createDate; documents without it count as 0 and come first.
            for (doc in docs.documents.sortedBy { it.getTimestamp("createDate")?.seconds ?: 0L }) {
                // Missing fields fall back to 0 or empty values, an unparseable price becomes 0.0,
                // and seconds become milliseconds, so 5 becomes 5000.
                val item = BasketItem(
                    productId = doc.getLong("id")?.toInt() ?: 0,
                    name = doc.getString("name") ?: "",
                    imageUrl = doc.getString("imageUrl") ?: "",
                    price = doc.getString("price")?.toDoubleOrNull() ?: 0.0,
                    shopName = doc.getString("shopName") ?: "",
                    barcode = doc.getString("barcode") ?: "",
                    createdAt = (doc.getTimestamp("createDate")?.seconds ?: 0L) * 1000L,
                )
                dao.insert(item)
            }
            Log.i(TAG, "basket: ${docs.size()} items copied from Firestore")
        }.onFailure { Log.w(TAG, "basket: nothing copied from Firestore", it) }
        // Written after success or failure alike, so a failed import is not retried.
        prefs.edit().putBoolean("migrated_from_firestore", true).apply()
    }

    companion object {
        private const val TAG = "CheckPriceBasket"

        @Volatile
        private var instance: BasketRepository? = null

        /**
         * The second null check inside synchronized stops two threads that both saw null from
         * building two repositories.
         */
        fun get(context: Context): BasketRepository =
            instance ?: synchronized(this) {
                instance ?: BasketRepository(ProductDatabase.getDatabase(context).basketDao).also { instance = it }
            }
    }
}
