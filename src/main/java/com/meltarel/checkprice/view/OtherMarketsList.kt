/*
 * Looks up one product for a composable and exposes it as state that starts null. An effect keyed
 * on the argument queries the DAO and stores the first match, or null if none, then reruns
 * whenever the argument changes.
 */
package com.meltarel.checkprice.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.Logd

@Composable
fun getProductWithId(productid: Int): State<Product?> {
    val context = LocalContext.current
    // remember keeps this state across recompositions, so the effect's later write reaches the
    // caller.
    val product = remember { mutableStateOf<Product?>(null) }

    LaunchedEffect(productid) {
        val productDao = ProductDatabase.getDatabase(context).productDao
        val products = productDao.getProductById(productid)
        product.value = products.firstOrNull()
    }

    return product
}

@Composable
fun getProductWithName(productName: String): State<Product?> {
    Logd("productname = $productName")
    val context = LocalContext.current
    val product = remember { mutableStateOf<Product?>(null) }
    println()
    LaunchedEffect(productName) {
        val productDao = ProductDatabase.getDatabase(context).productDao
        val products = productDao.getProductsByText(productName)
        // Only the first text match is kept, even when several products match.
        product.value = products.firstOrNull()
    }

    return product
}
