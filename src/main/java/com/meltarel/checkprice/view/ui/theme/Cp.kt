/*
 * Reads CpColors and CpType from composition locals, so callers must be composable.
 */
package com.meltarel.checkprice.view.ui.theme

import androidx.compose.runtime.Composable

object Cp {
    val colors: CpColors
        @Composable get() = LocalCpColors.current
    val type: CpType
        @Composable get() = LocalCpType.current
}
