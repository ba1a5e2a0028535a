package com.meltarel.checkprice.view.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

/**
 * Single source of truth for the app's interface language. [init] resolves the
 * language from the saved choice, else the device locale, falling back to the
 * first entry of [LANGUAGES]. Reads are Compose state, so switching language
 * triggers recomposition.
 */
object LanguageSetting {
    private var prefs: SharedPreferences? = null
    private val current = mutableStateOf(LANGUAGES.first())

    val language: AppLanguage get() = current.value
    val code: String get() = current.value.code
    val strings: EnStrings get() = current.value.strings

    /** Load the saved language (default = device locale, else the first language). Only the first call has effect. */
    fun init(context: Context) {
        // Later calls return here, so a language picked with set() is never overwritten by
        // re-initialising.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences("language", Context.MODE_PRIVATE)
        // A saved code wins; otherwise the device locale's language code, e.g. "de" on a German
        // device.
        val saved = prefs?.getString("code", null) ?: Locale.getDefault().language
        // Unsupported codes fall back to the first language.
        current.value = LANGUAGES.firstOrNull { it.code == saved } ?: LANGUAGES.first()
    }

    fun set(code: String) {
        // Unknown codes are ignored, leaving both state and saved choice unchanged.
        val lang = LANGUAGES.firstOrNull { it.code == code } ?: return
        current.value = lang
        // Before init, prefs is null, so the choice applies only until restart.
        prefs?.edit()?.putString("code", code)?.apply()
    }
}
