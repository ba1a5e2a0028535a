package com.meltarel.checkprice.view.ui.theme

/** Active interface copy — the selected language's [EnStrings]. Reads [LanguageSetting] state. */
val strings: EnStrings get() = LanguageSetting.strings

/** Slavic plural category (one / few / many) — used by Russian, Ukrainian, Belarusian, Serbian. */
fun slavicPlural(n: Int, one: String, few: String, many: String): String {
    // Negative n gives negative remainders, so it always lands in many.
    val m10 = n % 10
    val m100 = n % 100
    return when {
        // Examples: 21 gives one, 11 and 12 give many, 22 gives few.
        m10 == 1 && m100 != 11 -> one
        m10 in 2..4 && m100 !in 12..14 -> few
        else -> many
    }
}
