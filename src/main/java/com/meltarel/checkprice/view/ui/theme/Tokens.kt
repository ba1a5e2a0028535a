/*
 * Defines the design tokens: a light and a dark palette, the Onest font family built from one
 * variable font file, the text style set, and the composition locals that CheckpriceTheme
 * overrides. Both palettes pass thirteen colors and an isDark flag positionally, so their argument
 * order must follow the CpColors constructor. Every text style is copied from one base style, so
 * all of them share Onest unless a copy overrides it.
 */
package com.meltarel.checkprice.view.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.meltarel.checkprice.R

/**
 * These colors live outside the palettes, so they keep the same value in both themes; the theme
 * uses limeInk as the content color on the lime container.
 */
val limeInk = Color(0xFF15171A)
val photoBg = Color(0xFFFFFFFF)
val photoPlaceholder = Color(0xFF8A8F95)

/**
 * The final false marks this palette as light, so toMaterial starts from lightColorScheme; the
 * seventh color is the same value in both palettes.
 */
val lightCpColors = CpColors(
    Color(0xFFF3F3EE),
    Color(0xFFFFFFFF),
    Color(0xFFE8E9E2),
    Color(0xFFD6D8CF),
    Color(0xFF15171A),
    Color(0xFF555A60),
    Color(0xFFC6F24E),
    Color(0xFF0F6B37),
    Color(0xFFDCF0E2),
    Color(0xFF9C4308),
    Color(0xFFFBE8DA),
    Color(0xFFB42318),
    Color(0xFFF4FBDF),
    false,
)

/**
 * The final true makes toMaterial start from darkColorScheme.
 */
val DarkCpColors = CpColors(
    Color(0xFF0E1012),
    Color(0xFF181B1F),
    Color(0xFF262A30),
    Color(0xFF2F343A),
    Color(0xFFF1F2EC),
    Color(0xFFA9AEB5),
    Color(0xFFC6F24E),
    Color(0xFF7FDB9F),
    Color(0xFF15301F),
    Color(0xFFF2A76E),
    Color(0xFF3A2313),
    Color(0xFFFF8B80),
    Color(0xFF252C17),
    true,
)

/**
 * Onest from a single variable font file, one entry per weight.
 * Each entry shares the same file and sets the weight axis.
 */
val Onest = FontFamily(
    font(R.font.onest, 400),
    font(R.font.onest, 500),
    font(R.font.onest, 600),
    font(R.font.onest, 700),
    font(R.font.onest, 800),
)

/**
 * Private base style; DefaultCpType copies it so each style inherits the Onest family.
 */
private val base = TextStyle(fontFamily = Onest)

/**
 * "tnum" on numeral turns on tabular figures, so digits keep equal widths and prices line up in
 * columns.
 */
val DefaultCpType = CpType(
    display = base.copy(fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.025).em, lineHeight = 33.sp),
    title = base.copy(fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.02).em, lineHeight = 32.sp),
    titleL = base.copy(fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 28.sp),
    titleS = base.copy(fontSize = 17.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp),
    numeral = base.copy(fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum", lineHeight = 22.sp),
    body = base.copy(fontSize = 16.sp, lineHeight = 23.sp),
    rowTitle = base.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp),
    bodyS = base.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 19.sp),
    small = base.copy(fontSize = 14.sp, lineHeight = 20.sp),
    label = base.copy(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp),
    button = base.copy(fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.06.em, lineHeight = 16.sp),
    caption = base.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 17.sp),
    overline = base.copy(fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp),
    emphasis = base.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp),
)

/**
 * The weight lets FontFamily pick the entry matching a requested FontWeight, for example ExtraBold
 * (800) selects the last entry. The variation setting sets the weight axis to the same number, so
 * the shared variable file actually renders at that weight.
 */
private fun font(resId: Int, weight: Int): Font = Font(
    resId = resId,
    weight = FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
)

/**
 * These defaults apply when no CheckpriceTheme is above the caller, in which case the light
 * palette is used. Because the locals are static, a newly provided value recomposes the whole
 * subtree instead of tracking individual readers.
 */
val LocalCpColors = staticCompositionLocalOf { lightCpColors }
val LocalCpType = staticCompositionLocalOf { DefaultCpType }
