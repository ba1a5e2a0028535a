/*
 * Makes the status and navigation bars transparent and sets light or dark bar icons to match the
 * theme. API 30 and above use WindowInsetsControllerCompat; older versions use the
 * systemUiVisibility flags.
 */
package com.meltarel.checkprice.utils

import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The bar-colour setters and systemUiVisibility used below are deprecated, so warnings are
 * suppressed for the whole function.
 */
@Suppress("DEPRECATION")
fun setupSystemBars(window: Window, isLightTheme: Boolean) {
    with(window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            statusBarColor = Color.Transparent.toArgb()
            navigationBarColor = Color.Transparent.toArgb()
            WindowInsetsControllerCompat(this, decorView)
                .apply {
                    isAppearanceLightStatusBars = isLightTheme
                    isAppearanceLightNavigationBars = isLightTheme
                }
        } else {
            statusBarColor = 0
            navigationBarColor = 0
            // Both light-icon flags are set first and cleared again for a dark theme, so the
            // result never depends on flags left by an earlier call.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            if (!isLightTheme) {
                decorView.systemUiVisibility = decorView.systemUiVisibility and
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
    }
}
