/*
 * Fixed dp sizes for touch targets, buttons, list rows and product photos.
 */
package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.unit.dp

object CpSize {
    val touch = 48.dp
    val primaryButton = 56.dp
    val productRow = 72.dp
    val shopRow = 56.dp
    val productPhoto = 52.dp
}
