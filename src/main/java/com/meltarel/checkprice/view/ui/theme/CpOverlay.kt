package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Fixed colours that ignore light and dark mode, because they sit over photos or the camera. The
 * scrim is about 70% opaque (0xB3 = 179/255); glass is about 14% (0x24 = 36/255).
 */
object CpOverlay {
    val base = Color(0xFF101214)    // ink over the photo / live camera
    val scrim = Color(0xB3101214)   // bottom scrim under title + weight
    val glass = Color(0x24FFFFFF)   // glass capture button / chips
    val ink = Color(0xFFFFFFFF)     // text + glyphs on the overlay
    val hint = Color(0xFFD2D5D9)    // caption text
}
