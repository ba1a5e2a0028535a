@file:JvmName("MoneyKt")

package com.meltarel.checkprice.model

import androidx.compose.runtime.staticCompositionLocalOf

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
