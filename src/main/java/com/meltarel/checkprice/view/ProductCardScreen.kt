package com.meltarel.checkprice.view

import android.app.Application
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.logFirebaseEvent
import com.meltarel.checkprice.model.CurrentShop
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.displayDate
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.model.offersByShop
import com.meltarel.checkprice.view.basket.ItemslistViewModel
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.components.Price
import com.meltarel.checkprice.view.components.PriceSize
import com.meltarel.checkprice.view.components.ProductPhoto
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.components.ShopRow
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings
import java.util.Locale

/**
 * The product card: the product, the verdict on where it is cheapest, the offers of the
 * same product at other shops and a bottom bar that adds the chosen offer to the shopping
 * list (or removes it when it is already there).
 */
@Composable
fun ProductCardScreen(
    navHostController: NavController,
    product: Product?,
    firebaseAnalytics: FirebaseAnalytics? = null,
    scanned: Boolean = false, // recorded in History together with the viewed product
    itemslistViewModel: ItemslistViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(LocalContext.current.applicationContext as Application)
    ) // the shopping list: what is already in it and its quantities
) {
    // A null product draws nothing. The return comes before any remember or effect, so a later
    // non-null product starts them fresh.
    if (product == null) return
    val c = Cp.colors
    val money = LocalMoney.current
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current

    // Every opened card gets its own analytics event with the product id and name.
    LaunchedEffect(product.id) {
        firebaseAnalytics?.let { analytics ->
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, product.id.toString())
                putString(FirebaseAnalytics.Param.ITEM_NAME, product.name)
            }
            analytics.logEvent("product_card_view", bundle)
        }
        // Viewing a product puts it into History (not in Preview).
        if (!isPreview) History.addViewed(product, scanned)
    }

    // No ViewModel in Preview.
    val viewModel: ProductCardViewModel? = if (isPreview) null else
        viewModel<ProductCardViewModel>(factory = ViewModelProvider.AndroidViewModelFactory.getInstance(context.applicationContext as Application))
    val itemslistGroupedByShop by itemslistViewModel.itemslistGroupedByShop.collectAsState()
    // In Preview there is no ViewModel, so the message stays empty.
    val messageValue = viewModel?.message?.value
    val hostState = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed, and only then is the message reset.
    // Resetting lets the same text trigger the effect again later.
    LaunchedEffect(messageValue) {
        if (messageValue != null) {
            hostState.showSnackbar(messageValue)
            viewModel?.resetMessage()
        }
    }

    // Offers of this product at other shops, resolved from the local DB by barcode.
    var offers by remember(product.id) { mutableStateOf(listOf(product)) }
    LaunchedEffect(product.id) {
        if (isRealBarcode(product.bar_code) && !isPreview)
            // The opened product is appended so it is always among the resolved offers, even when
            // the lookup finds no other rows.
            offers = offersByShop(
                ProductDatabase.getDatabase(context).productDao.getProductsByBarCode(product.bar_code) + product)
    }
    // The code treats the first offer as the cheapest, so the order from offersByShop matters.
    // Before the lookup finishes, this is the opened product itself.
    val cheapest = offers.first()
    // -1 means nothing has been picked. The lookup then fails and the cheapest offer is used. The
    // choice survives recreation for the same product.
    var chosenId by rememberSaveable(product.id) { mutableIntStateOf(-1) }
    val chosen = offers.find { it.id == chosenId } ?: cheapest
    // Quantity to add, kept per product.
    var quantity by rememberSaveable(product.id) { mutableIntStateOf(1) }
    // The chosen offer is already in the list at this shop: the button then removes it
    // instead of adding, and the stepper edits the quantity in the list.
    val inBasket = itemslistGroupedByShop.values.flatten()
        .find { if (isRealBarcode(chosen.bar_code)) it.barcode == chosen.bar_code && it.shopName == chosen.shop_name
                else it.productId == chosen.id && it.shopName == chosen.shop_name }
    // The shop the user is in right now, if the visit is still current.
    val currentShopName = CurrentShop.visit
        .collectAsState().value?.takeIf { it.isCurrent() }?.shop
    // This counts list rows across all shops, not the sum of their quantities.
    val itemslistNumber = itemslistGroupedByShop.values.sumOf { it.size }
    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize()) {
            // Top bar: back and the shopping list.
            Row(
                Modifier.fillMaxWidth().statusBarsPadding()
                    .padding(horizontal = CpSpace.xs, vertical = CpSpace.s),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                CpIconButton(
                    Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription,
                    onClick = { navHostController.popBackStack() }
                )
                Box {
                    val listHasItems = itemslistNumber > 0
                    val cartDescription = if (listHasItems)
                        strings.openShoppingList + ", " + strings.itemsCount(itemslistNumber)
                    else
                        strings.openShoppingList
                    // The bag opens the shopping list.
              CpIconButton(
                  Icons.Outlined.ShoppingBag,
                  cartDescription,
                  onClick = {
                      navHostController.navigate("itemslist") { launchSingleTop = true }
                  }
              )
              if (listHasItems) {
                  // Badge with the number of items in the list.
                  Box(
                      Modifier
                          .align(Alignment.TopEnd)
                          .offset(x = (-4).dp, y = 4.dp)
                          .size(18.dp)
                          .clip(CircleShape)
                          .background(c.ink),
                      contentAlignment = Alignment.Center
                  ) {
                      // The badge text is capped at "9+" and hidden from accessibility, because
                      // cartDescription already speaks the full count.
                      Text(
                          if (itemslistNumber > 9) "9+" else itemslistNumber.toString(),
                          Modifier.clearAndSetSemantics { },
                          color = c.bg,
                          style = Cp.type.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.Bold)
                      )
                  }
              }
            }
        }
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The product first, the verdict second.
            item { ProductHeader(product, c, cheapest, offers) }
            item { Verdict(offers, product, currentShopName) }
            item { ProductDetails(c, offers) }
            item { OfferRows(offers, cheapest, chosen, money, selectedOfferProductId = { chosenId }, onChoose = { chosenId = it }, currentShop = currentShopName) }
            item { ActionRow(product, navHostController) }
            // The note about a single offer appears only when no other shop's offer was resolved.
            if (offers.size == 1) item { OfferNote(product, c) }
        }

        Box(
            Modifier
                .fillMaxWidth()
                .background(c.surface)
                .drawBehind {
                    // The line at y = 0 draws a 1 dp divider along the top edge of the bottom bar.
                    drawLine(
                        color = c.line,
                        start = Offset.Zero, end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx()
                    )
                }
                .navigationBarsPadding()
                .padding(start = CpSpace.l, end = CpSpace.l, top = CpSpace.m, bottom = CpSpace.xl)
        ) {
            // The stepper and the button share one row: both set how much to take at the chosen shop.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Once the chosen offer is in the list, the stepper shows and edits the list
                // quantity, and the local quantity is left unused. Stepping down to 0 is only
                // possible in this state.
                QuantityStepper(
                    quantity = inBasket?.quantity ?: quantity,
                    onChange = { q ->
                        if (inBasket != null) itemslistViewModel.setQuantity(inBasket, q)
                        else quantity = q
                    },
                    minimum = if (inBasket != null) 0 else 1 // 0 is allowed once the item is in the list
                )
                val chosenShop = displayShop(chosen.shop_name)
                if (inBasket != null) {
                    CpButton(
                        strings.removeFromList(chosenShop),
                        onClick = { viewModel?.removeProductFromItemslist(chosen) },
                        Modifier.weight(1f),
                        kind = CpButtonKind.Secondary
                    )
                } else {
                    // The label shows the total, so quantity 3 at a price of 1.50 reads as 4.50.
                    CpButton(
                        strings.addToBasket(chosenShop, money.format(quantity * chosen.price)),
                        onClick = {
                            viewModel?.addProductToItemslist(chosen, quantity)
                            quantity = 1
                            logFirebaseEvent(
                                firebaseAnalytics,
                                "add_to_itemslist",
                                mapOf(
                                    "name" to chosen.name,
                                    "price" to chosen.price.toString(),
                                    "image_url" to chosen.imageUrl,
                                    "shop_name" to chosen.shop_name,
                                    "bar_code" to chosen.bar_code,
                                    "date_of_update" to chosen.date_of_update,
                                    "id" to chosen.id.toString()
                                )
                            )
                        },
                        Modifier.weight(1f)
                    )
                }
            }
        }
        }
        // Messages show above the bottom bar.
        SnackbarHost(hostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp))
    }
}

/**
 * Verdict on where the product is cheapest. Compares the price at the shop the user is in
 * (or, outside a shop, at the opened offer's shop) with the cheapest offer. Each line has a
 * shown text and a spoken text for accessibility; the last line is bold.
 * Shows nothing when there is a single offer and nothing to say about the current shop.
 */
@Composable
private fun Verdict(offers: List<Product>, opened: Product, here: String?) {
    val cheapest = offers.first()
    val atHere = if (here != null) offers.firstOrNull { it.shop_name == here } else null
    // A single offer says nothing unless the user is in a shop that lacks it. With no shop, the
    // lone offer is cheapest by default. With a shop that has it, that shop is the only one, so
    // there is nothing to compare.
    if (offers.size < 2 && (here == null || atHere != null)) return
    val bold = SpanStyle(fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    val money = LocalMoney.current
    val cheapestShop = displayShop(cheapest.shop_name)
    val lines: List<Pair<String, String>> = when {
        // The user is in a shop that has no offer for this product. The card says so and names
        // where it is sold.
        here != null && atHere == null -> listOfNotNull(
            strings.verdictNotHere(displayShop(here)).let { it to it },
            if (offers.size > 1) strings.verdictCheapest(cheapestShop, offers.size).let { it to it }
            else strings.onlyAt(cheapestShop).let { it to it }
        )
        here == null -> {
            // If the opened offer's shop is missing from the resolved offers, the opened product
            // itself is compared against the cheapest.
            val from = offers.firstOrNull { it.shop_name == opened.shop_name } ?: opened
            val more = from.price - cheapest.price
            val shop = displayShop(from.shop_name)
            // Differences of 0.004 or less count as equal, so floating-point noise does not claim
            // a cheaper shop. For example, 2.00 against 1.999 falls under the threshold and the
            // shop counts as cheapest.
            if (more > 0.004) listOf(
                strings.verdictAt(shop, money.format(from.price)) to strings.verdictAt(shop, money.spoken(from.price)),
                strings.verdictCheaper(cheapestShop, money.diff(more)) to strings.verdictCheaper(cheapestShop, money.spoken(more))
            ) else strings.verdictCheapest(cheapestShop, offers.size).let { listOf(it to it) }
        }
        else -> {
            val shop = displayShop(here)
            // The non-null assertion holds here because the earlier branches leave only here !=
            // null and atHere != null.
            val more = atHere!!.price - cheapest.price
            if (more > 0.004) listOf(
                strings.verdictHere(shop, money.format(atHere.price)) to strings.verdictHere(shop, money.spoken(atHere.price)),
                strings.verdictCheaper(cheapestShop, money.diff(more)) to strings.verdictCheaper(cheapestShop, money.spoken(more))
            ) else strings.verdictHereCheapest(shop, offers.size).let { listOf(it to it) }
        }
    }
    val text = buildAnnotatedString {
        lines.forEachIndexed { i, (shown, _) ->
            if (i > 0) append("\n")
            // Only the last line is bold, which is the conclusion about the cheapest shop.
            if (i == lines.lastIndex) withStyle(bold) { append(shown) } else append(shown)
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(Cp.colors.lime)
            .clearAndSetSemantics {
                // Screen readers hear the spoken variants, where amounts use money.spoken, joined
                // into one announcement. The shown text stays visual only.
                contentDescription = lines.joinToString(" ") { it.second }
                liveRegion = LiveRegionMode.Polite
            }
            .padding(horizontal = CpSpace.l, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pin appears only while the user is in a shop. It has no description because the
        // spoken text covers it.
        if (here != null) Icon(Icons.Outlined.LocationOn, null, Modifier.size(22.dp), tint = limeInk)
        Text(
            text,
            color = limeInk,
            style = Cp.type.body.copy(fontSize = 15.sp, lineHeight = 21.sp)
        )
    }
}

/** Photo, name and the cheapest price with the shop that has it. */
@Composable
private fun ProductHeader(product: Product, c: CpColors, cheapest: Product, offers: List<Product>) {
    val shop = displayShop(cheapest.shop_name)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.l),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProductPhoto(product.imageUrl, size = 96.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
            Text(
                displayName(product.name),
                Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.title
            )
            Price(cheapest.price, size = PriceSize.L)
            Text(
                if (offers.size > 1) strings.cheapestAt(shop) else strings.onlyAt(shop),
                color = c.muted,
                style = Cp.type.small
            )
        }
    }
}

/** The barcode, shown only when it is a real one (shop-internal codes are left out). */
@Composable
private fun ProductDetails(c: CpColors, offers: List<Product>) {
    val barcode = offers.first().bar_code
    if (!isRealBarcode(barcode)) return
    Text("${strings.barcodeLabel}: $barcode", color = c.muted, style = Cp.type.small)
}

/**
 * One row per shop, cheapest first: price, how much more than the cheapest and when it was
 * updated. A tap chooses that offer for the bottom bar; the shop you are in and an explicitly
 * chosen shop get a note.
 */
@Composable
private fun OfferRows(
    offers: List<Product>,
    cheapest: Product,
    chosen: Product,
    money: Money,
    selectedOfferProductId: () -> Int,
    onChoose: (Int) -> Unit,
    currentShop: String?,
) {
    Column(verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
        Overline(strings.pricesInShops(offers.size))
        CpCard {
            offers.forEachIndexed { i, offer ->
                if (i > 0) RowDivider()
                val shop = displayShop(offer.shop_name)
                val more = offer.price - cheapest.price
                // Same 0.004 threshold as the verdict: smaller differences are equal prices.
                val diff = when {
                    more > 0.004 -> "+" + money.diff(more)
                    offer.id == cheapest.id -> if (offers.size > 1) strings.cheapestPill else ""
                    else -> strings.samePrice
                }
                val note = when {
                    offer.shop_name == currentShop -> strings.youreHere
                    offer.id == selectedOfferProductId() -> strings.selectedShop
                    else -> null
                }
                ShopRow(
                    shop = shop,
                    price = offer.price,
                    diff = diff,
                    cheapest = offers.size > 1 && more <= 0.004,
                    description = listOfNotNull(
                        shop, note, money.spoken(offer.price),
                        if (more > 0.004) strings.cheaperAt(displayShop(cheapest.shop_name), money.spoken(more))
                        else diff.ifEmpty { null }
                    ).joinToString(", "),
                    updated = "${strings.updated} ${displayDate(offer.date_of_update).lowercaseFirstUnlessDate()}",
                    note = note,
                    selected = offer.id == chosen.id,
                    onClick = { onChoose(offer.id) }
                )
            }
        }
    }
}

/** The product's prices in other cities; a tap opens the comparison with that city. */
@Composable
private fun ActionRow(product: Product, navHostController: NavController) {
    AbroadLine(product.bar_code) { city -> navHostController.navigate("world/$city") }
}

/** Why there is a single offer: only one shop sells it, or it has no barcode to compare by. */
@Composable
private fun OfferNote(product: Product, c: CpColors) {
    Text(
        if (isRealBarcode(product.bar_code)) strings.onlyOneShop else strings.cannotCompare,
        color = c.muted,
        style = Cp.type.bodyS
    )
}

/**
 * Quantity stepper: [−] N [+]. The quantity never goes below [minimum].
 */
@Composable
private fun QuantityStepper(quantity: Int, onChange: (Int) -> Unit, minimum: Int = 1) {
    val c = Cp.colors
    Row(
        Modifier
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(CpRadius.sheet))
            .border(1.dp, c.line, RoundedCornerShape(CpRadius.sheet)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The decrease button ignores taps at the minimum instead of going below it. Increase has
        // no upper bound.
        CpIconButton(
            Icons.Outlined.Remove, strings.decreaseQuantity,
            onClick = { if (quantity > minimum) onChange(quantity - 1) }
        )
        Text(
            quantity.toString(),
            Modifier.semantics {
                // The live region makes each quantity change announced politely.
                contentDescription = strings.quantity(quantity)
                liveRegion = LiveRegionMode.Polite
            },
            color = c.ink,
            style = Cp.type.titleS
        )
        CpIconButton(
            Icons.Outlined.Add, strings.increaseQuantity,
            onClick = { onChange(quantity + 1) }
        )
    }
}

/**
 * Lowercases the first letter unless the string starts with a digit (a date such as
 * "17 June" stays as it is). Uses [Locale.ROOT].
 */
fun String.lowercaseFirstUnlessDate() =
    if (firstOrNull()?.isDigit() == true || isEmpty()) this else this[0].lowercase(Locale.ROOT) + substring(1)
