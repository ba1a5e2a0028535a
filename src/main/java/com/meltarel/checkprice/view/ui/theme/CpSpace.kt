package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.unit.dp

/**
 * The spacing scale is on a 4dp grid, from 4dp to 24dp.
 */
object CpSpace {
    val xs = 4.dp
    val s = 8.dp
    val m = 12.dp
    val l = 16.dp      // default screen gutter
    val xl = 20.dp     // card padding
    val xxl = 24.dp    // sheet gutter, hero padding
}
