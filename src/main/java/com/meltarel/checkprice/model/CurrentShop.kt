package com.meltarel.checkprice.model

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The shop the user is currently at. Process-wide and backed by its own preferences file, so a
 * shop chosen before an app restart is still set afterwards while the visit is current.
 */
object CurrentShop {
    private const val PREFS = "current_shop"
    private const val KEY_SHOP = "shop"
    private const val KEY_SINCE = "since"

    /** How long a manually chosen shop stays the "current" one: two hours. */
    const val VISIT_MS = 2 * 60 * 60 * 1000L

    private val _visit = MutableStateFlow<ShopVisit?>(null)
    val visit: StateFlow<ShopVisit?> = _visit

    fun init(context: Context) {
        // Repeated init calls are ignored, so a shop already set in memory is not overwritten from
        // storage.
        if (prefs != null) return
        val store = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = store
        val stored = store.getString(KEY_SHOP, null)
            ?.let { ShopVisit(it, store.getLong(KEY_SINCE, 0L)) }
        // A stored visit older than VISIT_MS is dropped at startup. A missing timestamp reads as
        // 0, which makes the visit stale.
        _visit.value = stored?.takeIf { it.isCurrent() }
    }

    fun set(shop: String?) {
        // Memory and storage each read the clock separately, so their timestamps can differ by a
        // few milliseconds.
        _visit.value = shop?.let { ShopVisit(it, System.currentTimeMillis()) }
        prefs?.edit()?.apply {
            // Clearing removes both keys, so no old timestamp remains stored.
            if (shop == null) remove(KEY_SHOP).remove(KEY_SINCE)
            else putString(KEY_SHOP, shop).putLong(KEY_SINCE, System.currentTimeMillis())
        }?.apply()
    }

    /** The shop currently effective, or null when nothing manual is set (a manual pick older than
     *  [VISIT_MS] counts as nothing). */
    fun current(): String? = _visit.value?.takeIf { it.isCurrent() }?.shop

    private var prefs: SharedPreferences? = null
}
