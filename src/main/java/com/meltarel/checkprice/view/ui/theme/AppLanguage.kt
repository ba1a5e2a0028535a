/*
 * Bundles a language code and nativeName label with its EnStrings set.
 */
package com.meltarel.checkprice.view.ui.theme

data class AppLanguage(
    val code: String,
    val nativeName: String,
    val strings: EnStrings
)
