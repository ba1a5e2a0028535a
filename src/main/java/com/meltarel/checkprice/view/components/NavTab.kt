/*
 * Pairs each of five tabs with a display label and an outlined Material icon; declaration order
 * fixes each tab's ordinal and its place in entries.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.ui.graphics.vector.ImageVector

/** The navigation tabs. */
enum class NavTab(val label: String, val icon: ImageVector) {
    /**
     * Labels are fixed English strings rather than string resources, so this enum does not
     * localize them.
     */
    Home("Home", Icons.Outlined.Home),
    Search("Search", Icons.Outlined.Search),
    Scan("Scan", Icons.Outlined.QrCodeScanner),
    Basket("Basket", Icons.Outlined.ShoppingBag),
    World("World", Icons.Outlined.Public),
}
