package com.meltarel.checkprice.model

/** Shared ARGB colour values read by the theme's Colors. */
object Variables {
    val mainGreyBlack = 0xFF1E1E1E
    val blackGreyMain = 0xFF49454F
}
