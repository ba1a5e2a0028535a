/*
 * Groups fourteen named text styles into one value, so a whole typography set travels together.
 */
package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * As a data class, equal style sets compare equal, and copy() can replace single styles.
 */
data class CpType(
    val display: TextStyle,
    val titleL: TextStyle,
    val title: TextStyle,
    val titleS: TextStyle,
    val numeral: TextStyle,
    val body: TextStyle,
    val emphasis: TextStyle,
    val rowTitle: TextStyle,
    val bodyS: TextStyle,
    val label: TextStyle,
    val overline: TextStyle,
    val small: TextStyle,
    val caption: TextStyle,
    val button: TextStyle,
)
