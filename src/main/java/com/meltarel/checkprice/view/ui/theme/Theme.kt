/*
 * Wraps app content in the app theme: it picks the light or dark token set (by default from the
 * system setting), sets the contrast of the status and navigation bar icons, and publishes the
 * tokens through composition locals. The same tokens are also mapped onto a Material 3 color
 * scheme and typography. Custom components read LocalCpColors and LocalCpType, while stock
 * Material components read MaterialTheme, and both are fed from one palette, so they stay
 * consistent.
 */
package com.meltarel.checkprice.view.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.core.view.WindowCompat

@Composable
fun CheckpriceTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Chosen once per composition; the composition locals and the Material scheme are both derived
    // from this value, so they cannot disagree.
    val cp = if (darkTheme) DarkCpColors else lightCpColors

    // Pick status and navigation bar icon contrast for the current theme.
    val view = LocalView.current
    // Previews render in edit mode, where the view's context need not be an Activity, so the cast
    // below is not attempted there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar settings follow a change
        // of darkTheme.
        SideEffect {
            val window = (view.context as Activity).window
            WindowCompat.getInsetsController(window, view).apply {
                // A light appearance draws dark icons, which gives contrast on the light palette;
                // the dark theme gets light icons.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    CompositionLocalProvider(
        LocalCpColors provides cp,
        LocalCpType provides DefaultCpType,
    ) {
        // MaterialTheme is nested inside the provider, so content sees both the custom locals and
        // the Material theme.
        MaterialTheme(
            colorScheme = cp.toMaterial(),
            typography = DefaultCpType.toMaterial(),
            content = content,
        )
    }
}

/**
 * Starts from Material's default dark or light scheme according to isDark, so roles not overridden
 * here keep defaults of matching brightness; all surface container levels collapse to surface
 * except Highest, which uses surface2.
 */
private fun CpColors.toMaterial(): ColorScheme {
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    return base.copy(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = lime,
        onPrimaryContainer = limeInk,
        secondary = ink,
        onSecondary = surface,
        secondaryContainer = surface2,
        onSecondaryContainer = ink,
        tertiary = good,
        onTertiary = surface,
        background = bg,
        onBackground = ink,
        surface = surface,
        onSurface = ink,
        surfaceVariant = surface2,
        onSurfaceVariant = muted,
        error = danger,
        onError = surface,
        outline = muted,
        outlineVariant = line,
        surfaceContainer = surface,
        surfaceContainerHigh = surface,
        surfaceContainerHighest = surface2,
        surfaceContainerLow = surface,
        surfaceContainerLowest = surface,
    )
}

/**
 * Slots with a matching token take it (for example headlineMedium gets titleL at 22sp, and both
 * headlineSmall and titleLarge get title); the rest keep Material's default sizes and only switch
 * to Onest through s.
 */
private fun CpType.toMaterial(): Typography {
    val m = Typography()
    fun s(t: TextStyle) = t.copy(fontFamily = Onest)
    return m.copy(
        displayLarge = s(m.displayLarge),
        displayMedium = s(m.displayMedium),
        displaySmall = display,
        headlineLarge = s(m.headlineLarge),
        headlineMedium = titleL,
        headlineSmall = title,
        titleLarge = title,
        titleMedium = s(m.titleMedium),
        titleSmall = s(m.titleSmall),
        bodyLarge = body,
        bodyMedium = s(m.bodyMedium),
        bodySmall = s(m.bodySmall),
        labelLarge = button,
        labelMedium = s(m.labelMedium),
        labelSmall = caption,
    )
}
