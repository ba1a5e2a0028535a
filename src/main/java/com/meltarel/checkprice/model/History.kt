/*
 * Keeps recent search queries and recently viewed products as state flows, each persisted as a
 * JSON array string in private shared preferences. init loads both once; before it runs, prefs is
 * null, so additions update the flows but are not saved. Both add methods put the newest entry
 * first, drop an earlier matching one, cap the length and rewrite the whole stored list.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.content.SharedPreferences
import com.meltarel.checkprice.DB.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

object History {
    private const val MAX_QUERIES = 8
    private const val MAX_VIEWED = 10
    private var prefs: SharedPreferences? = null

    private val _queries = MutableStateFlow<List<String>>(emptyList())
    private val _viewed = MutableStateFlow<List<ViewedProduct>>(emptyList())
    val queries: StateFlow<List<String>> = _queries
    val viewed: StateFlow<List<ViewedProduct>> = _viewed

    fun init(context: Context) {
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences("history", Context.MODE_PRIVATE)
        val p = prefs!!
        // A missing key reads as an empty array, and any parse error gives an empty list instead
        // of failing.
        _queries.value = runCatching {
            val a = JSONArray(p.getString("queries", "[]"))
            (0 until a.length()).map { a.getString(it) }
        }.getOrElse { emptyList() }
        _viewed.value = runCatching {
            val a = JSONArray(p.getString("viewed", "[]"))
            (0 until a.length()).map { fromJson(a.getJSONObject(it)) }
        }.getOrElse { emptyList() }
    }

    fun addQuery(query: String) {
        val q = query.trim()
        if (q.length < 3 || isRealBarcode(q)) return   // skip short queries and barcodes
        // Duplicates are matched ignoring case: with [Milk, bread], adding milk gives [milk,
        // bread], and the list is cut to eight.
        _queries.value = (listOf(q) + _queries.value.filterNot { it.equals(q, true) }).take(MAX_QUERIES)
        prefs?.edit()?.putString("queries", JSONArray(_queries.value).toString())?.apply()
    }

    fun addViewed(product: Product, scanned: Boolean = false) {
        val entry = ViewedProduct(
            productId = product.id,
            barcode = product.bar_code,
            name = displayName(product.name),
            imageUrl = product.imageUrl,
            scanned = scanned,
            time = System.currentTimeMillis(),
            city = AppCity.id.value,
        )
        // Entries match on both key and city, so one product viewed in two cities keeps two
        // entries.
        val same = { v: ViewedProduct -> v.key == entry.key && v.city == entry.city }
        val wasScanned = _viewed.value.any { same(it) && it.scanned }
        // Scanned is sticky: a plain view of a product that was scanned before stays marked
        // scanned.
        val merged = entry.copy(scanned = scanned || wasScanned)
        _viewed.value = (listOf(merged) + _viewed.value.filterNot(same)).take(30)
        prefs?.edit()?.putString("viewed", JSONArray(_viewed.value.map(::toJson)).toString())?.apply()
    }

    private fun toJson(v: ViewedProduct): JSONObject = JSONObject()
        .put("id", v.productId).put("barcode", v.barcode).put("name", v.name)
        .put("image", v.imageUrl).put("scanned", v.scanned).put("time", v.time).put("city", v.city)

    /**
     * id, barcode and name are required, since the get calls throw when they are absent, and that
     * failure empties the whole list in init.
     */
    private fun fromJson(o: JSONObject): ViewedProduct = ViewedProduct(
        productId = o.getInt("id"),
        barcode = o.getString("barcode"),
        name = o.getString("name"),
        imageUrl = o.optString("image"),
        scanned = o.optBoolean("scanned"),
        time = o.optLong("time"),
        city = o.optString("city", "tbilisi"),
    )
}
