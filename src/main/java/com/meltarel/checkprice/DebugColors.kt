/*
 * Holds a fixed set of named colors, each written as an opaque ARGB literal and passed once
 * through a helper. On API 26 and above the helper converts the color to the Display P3 color
 * space; below API 26 it returns the color unchanged. All values are computed when the object is
 * first accessed and then reused.
 */
package com.meltarel.checkprice

import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces

/**
 * Converts the color to Display P3 where the platform supports it.
 *
 * @param color The color.
 */
private fun debugColor(color: Color): Color {
    // Below API 26 the color keeps the color space it was created in.
    if (Build.VERSION.SDK_INT < 26)
        return color

    return color.convert(ColorSpaces.DisplayP3)
}

/**
 * The API check runs once per property, at object initialization, not on every read.
 */
object DebugColors {

    val green = debugColor(Color(0xff00ff00))

    val red = debugColor(Color(0xffff0000))

    val blue = debugColor(Color(0xff0000ff))

    val yellow = debugColor(Color(0xffffff00))

    val purple = debugColor(Color(0xff800080))

    val orange = debugColor(Color(0xffffa500))

    val teal = debugColor(Color(0xff008080))

    val pink = debugColor(Color(0xffffc0cb))

    val gray = debugColor(Color(0xff808080))

    val lightGreen = debugColor(Color(0xff90ee90))

    val lightBlue = debugColor(Color(0xffadd8e6))

    val lightYellow = debugColor(Color(0xfffff5ee))

    val lightPurple = debugColor(Color(0xffe0b0ff))

    val lightOrange = debugColor(Color(0xffffe4b5))

    val lightTeal = debugColor(Color(0xffb0e0e6))

    val lightPink = debugColor(Color(0xffffb6c1))

    val magenta = debugColor(Color(0xffff00ff))

    val cyan = debugColor(Color(0xff00ffff))

}
