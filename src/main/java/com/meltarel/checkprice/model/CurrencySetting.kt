package com.meltarel.checkprice.model

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The user's chosen display currency, persisted across launches. Process-wide like [CurrentShop]
 * and backed by its own preferences file, so every screen reads the same choice.
 */
object CurrencySetting {
    private const val PREFS = "currency"
    private const val KEY = "code"

    private val _code = MutableStateFlow("GEL")
    val code: StateFlow<String> = _code

    fun init(context: Context) {
        // Only the first call reads storage, so later calls keep the value already in memory.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _code.value = prefs?.getString(KEY, "GEL") ?: "GEL"
    }

    fun set(code: String) {
        _code.value = code
        // Before init, the choice changes memory only and is not persisted.
        prefs?.edit()?.putString(KEY, code)?.apply()
    }

    /** The [Money] to display in a currency, from a (possibly empty) rate map. Falls back to lari
     *  — which needs no rate — so display never fails, just defaults. */
    fun money(code: String, rates: Map<String, Double>): Money {
        // An unknown code or a missing rate falls back to lari instead of failing.
        val currency = CURRENCIES.find { it.code == code } ?: return Money.Lari
        if (currency.code == "GEL") return Money.Lari
        val rate = rates[code] ?: return Money.Lari
        return Money(currency, rate)
    }

    private var prefs: SharedPreferences? = null
}
