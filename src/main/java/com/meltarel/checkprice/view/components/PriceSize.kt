package com.meltarel.checkprice.view.components

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Price sizes: font size of the whole part and of the fraction. */
enum class PriceSize(val whole: TextUnit, val fraction: TextUnit) {
    L(48.sp, 22.sp),
    M(22.sp, 12.sp),
    /**
     * S uses one size for both parts because it never renders split.
     */
    S(16.sp, 16.sp),
}
