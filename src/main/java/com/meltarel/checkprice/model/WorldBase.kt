/*
 * Holds the app-wide base city id as a StateFlow, "tbilisi" until init loads the saved value; set
 * changes the flow and saves it, but before init nothing is saved.
 */
package com.meltarel.checkprice.model

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Глобальный выбор «относительно какого города считаем индекс». Сохраняется в настройках. */
object WorldBase {
    private var prefs: SharedPreferences? = null
    private val _id = MutableStateFlow("tbilisi")
    val id: StateFlow<String> = _id

    fun init(context: Context) {
        // Repeated init calls return here, so a value already set is not overwritten by the saved
        // one.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences("world", Context.MODE_PRIVATE)
        _id.value = prefs?.getString("base", "tbilisi") ?: "tbilisi"
    }

    fun set(id: String) {
        _id.value = id
        prefs?.edit()?.putString("base", id)?.apply()
    }
}
