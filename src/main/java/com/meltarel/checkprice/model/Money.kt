package com.meltarel.checkprice.model

import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Converts amounts stored in gel into [currency] for display, using
 * [gelPerUnit] gel per unit of that currency.
 */
data class Money(val currency: Currency, val gelPerUnit: Double) {

    val isLari: Boolean get() = currency.code == "GEL"

    /**
     * gelPerUnit must be nonzero; zero yields infinity or NaN.
     */
    fun convert(gel: Double): Double = gel / gelPerUnit

    /** Whole and fractional display parts; the fraction is empty for currencies without decimals. */
    fun parts(gel: Double): Pair<String, String> {
        if (isLari) {
            val parts = splitPrice(gel)
            return parts.whole to parts.fraction
        }
        val value = convert(gel)
        // Zero-decimal currencies round to the nearest whole unit and return an empty fraction.
        if (currency.decimals == 0) return "%,d".format(Locale.ENGLISH, value.roundToLong()) to ""
        // Rounds once to whole cents so the whole and fraction parts always agree, e.g. 4.199
        // becomes 420 cents, read as 4 and 20.
        val cents = (value * 100).roundToLong()
        // The sign goes before the whole part, so -0.05 prints as -0.05 rather than 0.-5.
        val whole = (if (cents < 0) "-" else "") + "%,d".format(Locale.ENGLISH, abs(cents) / 100)
        // Pads single digits, so 5 cents prints as 05 rather than 5.
        val frac = (abs(cents) % 100).toString().padStart(2, '0')
        return whole to frac
    }

    /** The number followed by the currency symbol, e.g. `4.20 €`. */
    fun format(gel: Double): String {
        val (whole, frac) = parts(gel)
        val number = if (frac.isEmpty()) whole else "$whole.$frac"
        return "$number ${currency.symbol}"
    }

    /** Spoken form; lari uses [spokenPrice]. */
    fun spoken(gel: Double): String {
        if (isLari) return spokenPrice(gel)
        val (whole, frac) = parts(gel)
        val number = if (frac.isEmpty()) whole else "$whole.$frac"
        return "$number ${currency.spokenName}"
    }

    /** Short form of a price difference; lari amounts below one lari read in tetri. */
    fun diff(gel: Double): String {
        if (!isLari) return format(gel)
        val (whole, frac) = splitPrice(gel)
        // Trimming leading zeros turns 0.05 into 5 tetri; a fraction of 00 trims to an empty
        // string.
        return if (whole == "0") "${frac.trimStart('0')} tetri" else "$whole.$frac ₾"
    }

    companion object {
        /**
         * Relies on lari being the first entry of CURRENCIES.
         */
        val Lari = Money(CURRENCIES.first(), gelPerUnit = 1.0)
    }
}

/** Selectable display currencies; the first one is lari. */
val CURRENCIES = listOf(
    Currency("GEL", "₾", decimals = 2, spokenName = "lari"),
    Currency("USD", "$", decimals = 2, spokenName = "US dollars"),
    Currency("EUR", "€", decimals = 2, spokenName = "euros"),
    Currency("GBP", "£", decimals = 2, spokenName = "pounds"),
    Currency("AMD", "֏", decimals = 0, spokenName = "drams"),
    Currency("AZN", "₼", decimals = 2, spokenName = "manats"),
    Currency("TRY", "₺", decimals = 2, spokenName = "Turkish liras"),
    Currency("RUB", "₽", decimals = 2, spokenName = "roubles"),
    Currency("UAH", "₴", decimals = 2, spokenName = "hryvnias"),
    Currency("KZT", "₸", decimals = 0, spokenName = "tenge"),
    Currency("PLN", "zł", decimals = 2, spokenName = "złoty"),
    Currency("RSD", "din", decimals = 0, spokenName = "dinars"),
    Currency("AED", "AED", decimals = 2, spokenName = "dirhams"),
    Currency("ARS", "AR$", decimals = 0, spokenName = "Argentine pesos"),
)

/**
 * Static local, so changing the provided Money recomposes everything under the provider, not only
 * its readers.
 */
val LocalMoney = staticCompositionLocalOf { Money.Lari }
