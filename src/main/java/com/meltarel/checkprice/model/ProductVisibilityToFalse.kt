/*
 * A global Compose state flag for product list visibility starts true, and
 * productVisibilityToFalse only ever sets it false.
 */
package com.meltarel.checkprice.model

import androidx.compose.runtime.mutableStateOf

var isProductListVisible = mutableStateOf(true)

fun productVisibilityToFalse() {
    isProductListVisible.value = false
}
