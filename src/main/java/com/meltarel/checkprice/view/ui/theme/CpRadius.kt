package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Corner radii, rising in 4dp steps from tile to sheet, after a 6dp step from bar to chip and a 2dp
 * step from chip to tile.
 */
object CpRadius {
    val bar = 4.dp      // weight accent bar
    val chip = 10.dp    // small chips
    val tile = 12.dp    // tiny tiles
    val box = 16.dp     // photo box, tag price box
    val card = 20.dp    // cards, photo hero, desc card
    val hero = 24.dp    // price hero card top corners (bottom squared)
    val sheet = 28.dp   // bottom sheet top corners
}
