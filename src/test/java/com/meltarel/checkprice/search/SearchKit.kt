/*
 * Extensions on AppRule shared by the search tests. They tap a tab or type into the search field
 * by content description, and read a catalogue row back from Room.
 */
package com.meltarel.checkprice.search

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.meltarel.checkprice.AppRule
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.runBlocking

// Test kit of the search tests: MainActivity on the stub server's catalogue, waits, navigation.

fun AppRule.waitFor(m: SemanticsMatcher) =
    waitUntil(20_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.tab(name: String) = onNodeWithContentDescription(name).performClick()

/**
 * Replaces the whole field text, so each call starts a new query.
 */
fun AppRule.search(text: String) =
    onNodeWithContentDescription(strings.searchFieldLabel).performTextReplacement(text)

/**
 * first throws if that shop has no offer with this barcode.
 */
fun AppRule.product(barcode: String, shop: String): Product =
    runBlocking { ProductDatabase.getDatabase(activity).productDao.getProductsByBarCode(barcode).first { it.shop_name == shop } }
