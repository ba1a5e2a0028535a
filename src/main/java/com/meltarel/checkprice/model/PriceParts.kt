package com.meltarel.checkprice.model

import kotlin.math.abs
import kotlin.math.roundToLong

/** Price split into whole lari and a two-digit tetri part. */
data class PriceParts(val whole: String, val fraction: String)

fun splitPrice(price: Double): PriceParts {
    // Rounds to whole tetri before splitting, so 6.299999 becomes 630 and gives "6" and "30".
    val tetri = (price * 100).roundToLong()
    // The sign goes before the whole part, so -0.05 gives "-0" and "05".
    return PriceParts((if (tetri < 0) "-" else "") + abs(tetri) / 100, (abs(tetri) % 100).toString().padStart(2, '0'))
}

/** "6 lari 30 tetri" / "6 lari" / "30 tetri". */
fun spokenPrice(price: Double): String {
    val (lari, tetri) = splitPrice(price)
    // "05" becomes "5" for speech; the "00" case is handled before t is used.
    val t = tetri.trimStart('0')
    return when {
        tetri == "00" -> "$lari lari"
        lari == "0" -> "$t tetri"
        else -> "$lari lari $t tetri"
    }
}
