/*
 * Builds the home screen from three observed sources: the current city id, the city-load progress
 * and the viewing history. When no city is loading, it reads the product count from the database
 * for the search hint. It also looks up offers for up to five recently viewed products of the
 * current city, and those results become tappable rows. While a load runs, the progress block is
 * shown and the recent list is replaced by an empty one. Taps leave the screen through the nav
 * controller, either by route ("settings", "barcodeScannerScreen", "productCardScreen/<id>") or by
 * openTab.
 */
package com.meltarel.checkprice.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.PrintQRLink
import com.meltarel.checkprice.PrintVersion
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.ViewedProduct
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.offersFor
import com.meltarel.checkprice.model.openTab
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.NavTab
import com.meltarel.checkprice.view.components.PriceSize
import com.meltarel.checkprice.view.components.Price
import com.meltarel.checkprice.view.components.ProductPhoto
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings

// Home screen: brand bar, city load progress, search entry, scan hero,
// World card and the recently checked products of the current city.

// Looks up the offers of each viewed product; products without offers are dropped.
@Composable
fun rememberCheckedProducts(viewed: List<ViewedProduct>): List<CheckedProduct> {
    // The context is captured during composition because a composition local can only be read
    // there, not inside the effect's coroutine.
    val context = LocalContext.current
    // Starts empty, so on first composition no recent section appears until the lookup finishes;
    // remember keeps the result across recompositions.
    var checked by remember { mutableStateOf<List<CheckedProduct>>(emptyList()) }
    // Keyed on the list, so a change to it cancels any running lookup and starts a new one for the
    // new list.
    LaunchedEffect(viewed) {
        val dao = ProductDatabase.getDatabase(context).productDao
        // Assigned once after every product has been looked up, so a partial list is never shown;
        // the order of viewed is preserved.
        checked = viewed.mapNotNull { product ->
            val offers = dao.offersFor(product.barcode, product.productId)
            // Example: three viewed products where the middle one has no offers yield a list of
            // two CheckedProducts.
            offers.takeIf { it.isNotEmpty() }?.let { CheckedProduct(product, it) }
        }
    }
    // Returns the latest snapshot; a later assignment to checked recomposes the caller with the
    // filled list.
    return checked
}

/**
 * Entry composable for the home route. It needs the nav controller for every outgoing tap; the
 * analytics instance is accepted but not used in this body.
 */
@Composable
fun HomeScreen(
    navHostController: NavHostController,
    firebaseAnalytics: FirebaseAnalytics,
) {
    val colors = Cp.colors
    val context = LocalContext.current

    // Product count for the search hint, read once no city is loading.
    var productCount by remember { mutableIntStateOf(0) }
    // Collected as state so the screen recomposes when the city changes.
    val cityId by AppCity.id.collectAsState()
    // Null means no city is loading; otherwise the value is a percentage, divided by 100 for the
    // progress bar below.
    val loadingPercent by CityLoad.progress.collectAsState()
    // Keyed on both values, so the count is re-read after a city switch and again when a load ends
    // and the progress drops to null.
    LaunchedEffect(cityId, loadingPercent) {
        if (loadingPercent == null) {
            // Skipped while loading, so the previous count stays visible in the hint until the
            // load completes.
            productCount = ProductDatabase.getDatabase(context).productDao.count()
        }
    }

    // Recent products of the current city, hidden while a city is loading.
    val viewed by History.viewed.collectAsState()
    // History entries from other cities are kept in History but never shown here.
    val sameCity = viewed.filter { it.city == cityId }
    // Example: eight same-city views and no load give the first five to the lookup; if two of them
    // have no offers, three rows appear. During a load the list is empty, which also clears the
    // shown rows.
    val cityList = if (loadingPercent == null) sameCity.take(5) else emptyList()
    // The lookup restarts only when this list changes, for example when a load starts and the list
    // becomes empty.
    val recent = rememberCheckedProducts(cityList)

    PrintVersion()
    PrintQRLink()

    // Background comes before verticalScroll so it fills the whole screen. The status-bar and
    // content padding come after it, so they scroll with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(start = CpSpace.xl, top = CpSpace.m, end = CpSpace.xl, bottom = CpSpace.xxl),
        verticalArrangement = Arrangement.spacedBy(CpSpace.l),
    ) {
        // Top bar: brand + market + settings
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Merging descendants makes the logo and both brand texts one accessibility node; the
            // icon itself has no description.
            Row(
                modifier = Modifier.semantics(true) {},
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(CpRadius.tile))
                        .background(colors.lime),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.Check,
                        contentDescription = null,
                        tint = limeInk,
                        modifier = Modifier.size(22.dp)
                    )
                }
                Column {
                    // The brand text is a literal rather than a strings entry.
                    Text(
                        "checkprice",
                        color = colors.ink,
                        style = Cp.type.title.copy(
                            fontSize = 19.sp,
                            letterSpacing = (-0.02).em,
                            lineHeight = 20.sp
                        )
                    )
                    Text(
                        "WORLD",
                        color = colors.muted,
                        style = Cp.type.caption.copy(
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.16.em,
                            lineHeight = 12.sp
                        )
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CityLabel()
                // launchSingleTop stops repeated taps from stacking several settings destinations.
                CpIconButton(Icons.Outlined.Settings, strings.settings, {
                    navHostController.navigate("settings") { launchSingleTop = true }
                })
            }
        }
        // The whole block, text and bar together, exists only while a load is in progress.
        loadingPercent?.let { percent ->
            Column(
                modifier = Modifier.semantics(true) {},
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The merged column lets a screen reader announce the city name and percentage as
                // one item.
                Text(
                    strings.loadingCityPrices(strings.cityName(cityId, AppCity.city.name), percent),
                    color = colors.muted,
                    style = Cp.type.small,
                )
                // Example: percent 40 gives progress 0.4f. The empty drawStopIndicator draws
                // nothing at the end of the track.
                LinearProgressIndicator(
                    progress = { percent / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(CpRadius.bar)),
                    color = colors.ink,
                    trackColor = colors.surface2,
                    drawStopIndicator = {},
                )
            }
        }

        // Marked as a heading so screen-reader users can jump to it.
        Text(
            strings.homeTitle,
            color = colors.ink,
            style = Cp.type.display,
            modifier = Modifier
                .padding(top = CpSpace.xs)
                .semantics {
                    heading()
                },
        )

        // Search field: opens the Search tab.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clip(RoundedCornerShape(CpRadius.box))
                .background(colors.surface)
                .border(1.dp, colors.line, RoundedCornerShape(CpRadius.box))
                .clickable(
                    role = Role.Button,
                    onClick = { navHostController.openTab(NavTab.Search) }
                )
                .padding(horizontal = CpSpace.l),
            horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Search, contentDescription = null, tint = colors.muted)
            // A count of 0, whether from the initial state or an empty database, falls back to the
            // generic hint; 1200 gives searchProductsCount(1200).
            Text(
                if (productCount > 0) strings.searchProductsCount(productCount) else strings.enterProductNameTextHome,
                color = colors.muted,
                style = Cp.type.titleS.copy(fontWeight = FontWeight.Normal)
            )
        }

        // Scan hero: opens the barcode scanner.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp)
                .clip(RoundedCornerShape(CpRadius.hero))
                .background(colors.primary)
                .clickable(
                    role = Role.Button,
                    onClick = { navHostController.navigate("barcodeScannerScreen") }
                )
                .padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(CpSpace.l),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In the dark theme chip and icon colours are swapped.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(CpRadius.card))
                    .background(if (colors.isDark) limeInk else colors.lime),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.QrCodeScanner,
                    contentDescription = null,
                    tint = if (colors.isDark) colors.lime else limeInk,
                    modifier = Modifier.size(32.dp),
                )
            }
            // weight(1f) gives the texts all the width left between the icon chip and the arrow.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(CpSpace.xs),
            ) {
                Text(
                    strings.scanBarcodeButton,
                    color = colors.onPrimary,
                    style = Cp.type.title
                )
                Text(
                    strings.scanHeroText,
                    color = colors.onPrimary.copy(alpha = 0.82f),
                    style = Cp.type.body.copy(fontSize = 15.sp, lineHeight = 20.sp),
                )
            }
            // The auto-mirrored arrow flips direction in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                tint = colors.onPrimary
            )
        }

        // International plane, sparing.
        WorldHomeCard { navHostController.openTab(NavTab.World) }

        // Recently checked products.
        if (recent.isNotEmpty()) {
            // When recent is empty the heading is omitted too, so the section disappears entirely.
            Column(
                verticalArrangement = Arrangement.spacedBy(CpSpace.s),
            ) {
                Text(
                    strings.recentlyChecked,
                    color = colors.ink,
                    style = Cp.type.emphasis,
                    modifier = Modifier.semantics { heading() },
                )
                // Each row navigates to the product card of its first offer's id.
                recent.forEach { item ->
                    RecentRow(item, onClick = {
                        // CheckedProduct is non-empty by rememberCheckedProducts' filter.
                        navHostController.navigate("productCardScreen/" + item.offers.first().id)
                    })
                }
            }
        }
    }

    DisplayScreenWithWatermark()
}

/**
 * Draws one recent product: photo, name, shop line and price, all taken from the first of its
 * offers. The whole row is clickable, and screen readers get a single description for it.
 */
@Composable
fun RecentRow(item: CheckedProduct, onClick: () -> Unit) {
    val colors = Cp.colors
    val money = LocalMoney.current
    // The first offer supplies the price, the shop name, the fallback photo and, in HomeScreen,
    // the navigation id.
    val best: Product = item.offers.first()
    val shop = displayShop(best.shop_name)
    // Example: three offers give cheapestAt(shop); a single offer gives onlyAt(shop).
    val where = if (item.offers.size > 1) strings.cheapestAt(shop) else strings.onlyAt(shop)
    // One merged row for screen readers: name, shop and spoken price, acting as a button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(CpRadius.tile))
            .clickable(onClick = onClick)
            .clearAndSetSemantics {
                // clearAndSetSemantics drops the texts, photo and price beneath it, so this string
                // is all a screen reader hears for the row.
                contentDescription = "${item.viewed.name}, $where, ${money.spoken(best.price)}"
                role = Role.Button
                // The click action is declared again inside the replaced semantics so the row
                // still works as a button for accessibility services; returning true reports it as
                // handled.
                onClick { onClick(); true }
            }
            .padding(vertical = CpSpace.xs),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank image URL from the history entry falls back to the first offer's image.
        ProductPhoto(
            item.viewed.imageUrl.ifBlank { best.imageUrl },
            size = 44.dp
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A single ellipsized line keeps long names from growing the row past its minimum
            // height.
            Text(
                item.viewed.name,
                color = colors.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Cp.type.rowTitle.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                where,
                color = colors.muted,
                style = Cp.type.small
            )
        }
        Price(best.price, size = PriceSize.M, strikethrough = false)
    }
}
