/*
 * Resolves a product by numeric id or by name and shows it in ProductCardScreen, with
 * DisplayScreenWithWatermark composed over the screen. The id path loads in a LaunchedEffect into
 * a Lookup state (Loading, Found or Missing). The Found product comes from the product table, or
 * from a basket row with the same productId; a Product built from a basket row is kept in memory
 * only. The name path queries products by text into local state, but renders from the state
 * returned by getProductWithName.
 */
package com.meltarel.checkprice.model

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.Logd
import com.meltarel.checkprice.view.ProductCardScreen
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.getProductWithName
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import java.time.Instant
import java.time.temporal.ChronoUnit

@Composable
fun ProductScreenById(
    navHostController: NavHostController,
    productid: Int,
    firebaseAnalytics: FirebaseAnalytics,
    scanned: Boolean = false,
) {
    val context = LocalContext.current
    // Keying remember on productid resets the state to Loading when the id changes, so the
    // previous id's card is not shown while the new one loads.
    var lookup by remember(productid) { mutableStateOf<Lookup>(Lookup.Loading) }
    LaunchedEffect(productid) {
        val db = ProductDatabase.getDatabase(context)

        // Lookup order: product by id; else the basket row for that productId; within it, a
        // catalog product with the basket's barcode if isRealBarcode accepts it; else a Product
        // built from the basket row. With no basket row either, the result is null and the screen
        // shows Missing.
        val product = db.productDao.getProductById(productid).firstOrNull()
            ?: db.basketDao.byProductId(productid)?.let { b ->
                // 1) если у корзины есть реальный штрихкод и он уже сохранён в каталоге
                (if (isRealBarcode(b.barcode)) db.productDao.getProductsByBarCode(b.barcode).firstOrNull() else null)
                    // 2) иначе создаём ephemeral-Product из Basket — БД НЕ ТРОГАЕМ
                    ?: run {
                        // createdAt is read as epoch milliseconds and cut to whole seconds, so the
                        // ISO-8601 UTC text ends in seconds and Z with no fractional part.
                        val ts = Instant.ofEpochMilli(b.createdAt)
                            .truncatedTo(ChronoUnit.SECONDS)
                            .toString()
                        // The id is the basket's productId, which equals the requested productid,
                        // so the card refers to the id that was asked for.
                        Product(
                            id = b.productId,
                            name = b.name,
                            price = b.price,
                            imageUrl = b.imageUrl,
                            shop_name = b.shopName,
                            bar_code = b.barcode,
                            date_of_update = ts
                        )
                    }
            }

        lookup = product?.let { Lookup.Found(it) } ?: Lookup.Missing
    }
    when (val l = lookup) {
        // Loading draws only the background, so "not found" does not flash before the query
        // finishes.
        Lookup.Loading -> {
            // Мини-плейсхолдер вместо «не найдено»
            Box(Modifier.fillMaxSize().background(Cp.colors.bg))
        }
        is Lookup.Found -> {
            ProductCardScreen(navHostController, l.product, firebaseAnalytics, scanned)
        }
        Lookup.Missing -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Cp.colors.bg)
                    .padding(CpSpace.xxl),
                verticalArrangement = Arrangement.spacedBy(CpSpace.l, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    strings.notFoundScanTitle,
                    color = Cp.colors.ink,
                    style = Cp.type.titleS
                )
                // Back pops the navigation stack.
                CpButton(strings.backContentDescription, { navHostController.popBackStack() })
            }
        }
    }
    // This is composed after the when block, so it is drawn over whichever branch is showing.
    DisplayScreenWithWatermark()
}

@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun ProductScreenByName(
    navHostController: NavHostController,
    productName: String,
    firebaseAnalytics: FirebaseAnalytics? = null,
) {
    Logd("productName = $productName")
    val context = LocalContext.current
    var product by remember { mutableStateOf<Product?>(null) }

    // The card is driven by this state, not by the product variable that the effect below fills.
    val  productState  = getProductWithName(productName)
    // Загрузка данных о продукте
    LaunchedEffect(productName) {
        product = ProductDatabase
            .getDatabase(context)
            .productDao
            .getProductsByText(productName)
            .firstOrNull()

        println()
    }
    // While the state is null, only a log line is written, and the screen shows just the
    // watermark.
    if (productState.value == null) {
        Logd("productState.value = ${productState.value}")
    } else {

        Logd("productState.value = ${productState.value}")
        ProductCardScreen(navHostController, productState.value!!, firebaseAnalytics)
    }
    // The watermark color is passed as a hex string here, while the id screen uses the default.
    DisplayScreenWithWatermark(color = "#0000FF")


}
