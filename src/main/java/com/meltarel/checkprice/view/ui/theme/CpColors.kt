package com.meltarel.checkprice.view.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * One palette per theme. isDark decides which fields back primary and onPrimary, so both palettes
 * must set lime, ink and surface.
 */
data class CpColors(
    val bg: Color,         // ambient app background (not the paper surface)
    val surface: Color,    // card / field fill
    val surface2: Color,   // nested fill (e.g. photo slot)
    val line: Color,       // hairline rules, field borders
    val ink: Color,        // primary text
    val muted: Color,      // secondary text, metadata
    val lime: Color,       // THE accent: CTA, active, brand
    val good: Color,       // in stock / success text
    val goodBg: Color,     // in-stock chip fill
    val warn: Color,       // low / running out text
    val warnBg: Color,     // warn chip fill
    val danger: Color,     // error
    val limeBg: Color,     // selected / verified chip fill
    val isDark: Boolean,
) {
    // In light mode the primary is ink; in dark mode it is lime.
    val primary: Color get() = if (isDark) lime else ink
    /**
     * This follows primary: when isDark is true the foreground is limeInk, otherwise surface.
     */
    val onPrimary: Color get() = if (isDark) limeInk else surface
}
