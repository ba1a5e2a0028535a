package com.meltarel.checkprice.view.components

import androidx.compose.runtime.Composable
import com.meltarel.checkprice.view.ui.theme.CheckpriceTheme

/** Style guide screen, shown inside the app theme. */
@Composable
fun StyleGuideScreen(dark: Boolean = false) {
    // Empty for now; dark selects the theme variant.
    CheckpriceTheme(dark = dark) {
    }
}
