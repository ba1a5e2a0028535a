package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.displayDate
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.components.ProductRow
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Holds only whether each menu is open. The sort, shop and many-shops values belong to the caller
 * and come back through the callbacks.
 */
@Composable
private fun Filters(
    sort: SortOrder,
    onSort: (SortOrder) -> Unit,
    shops: List<String>,
    shop: String,
    onShop: (String) -> Unit,
    manyShopsOnly: Boolean,
    onManyShops: (Boolean) -> Unit,
) {
    var sortMenu by remember { mutableStateOf(false) }
    var shopMenu by remember { mutableStateOf(false) }
    LazyRow(
        contentPadding = PaddingValues(horizontal = CpSpace.L),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.S),
    ) {
        item { 
            // Sort filter ----------------------------------------------------
            FilterChipButton(
                label = {
                    Text(
                        when (sort) {
                            SortOrder.PriceAsc -> strings.sortPriceLow
                            SortOrder.Rakuna -> strings.sortBestMatch
                            SortOrder.DateDesc -> strings.sortNewest
                        },
                    )
                },
                onClick = { sortMenu = true },
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
            )
            // Placed in the same item as its chip so the menu opens anchored to that chip. Every
            // choice also closes the menu.
            DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                DropdownMenuItem(
                    text = { Text(strings.sortBestMatch) },
                    onClick = { onSort(SortOrder.Rakuna); sortMenu = false },
                    trailingIcon = { if (sort == SortOrder.Rakuna) Icon(Icons.Default.Check, null) },
                )
                DropdownMenuItem(
                    text = { Text(strings.sortPriceLow) },
                    onClick = { onSort(SortOrder.PriceAsc); sortMenu = false },
                    trailingIcon = { if (sort == SortOrder.PriceAsc) Icon(Icons.Default.Check, null) },
                )
                DropdownMenuItem(
                    text = { Text(strings.sortNewest) },
                    onClick = { onSort(SortOrder.DateDesc); sortMenu = false },
                    trailingIcon = { if (sort == SortOrder.DateDesc) Icon(Icons.Default.Check, null) },
                )
            }
        }
        item { 
            // Shop filter ----------------------------------------------------
            FilterChipButton(
                label = { Text(if (shop.isEmpty()) strings.filterAllShops else displayShop(shop)) },
                selected = shop.isNotEmpty(),
                onClick = { shopMenu = true },
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
            )
            DropdownMenu(expanded = shopMenu, onDismissRequest = { shopMenu = false }) {
                // An empty string stands for all shops, and the chip is shown as selected only
                // when a shop is chosen.
                DropdownMenuItem(
                    text = { Text(strings.filterAllShops) },
                    onClick = { onShop(""); shopMenu = false },
                    trailingIcon = { if (shop.isEmpty()) Icon(Icons.Default.Check, null) },
                )
                // Each entry is passed to onShop as is and compared with shop to place the check
                // mark.
                shops.forEach { count ->
                    DropdownMenuItem(
                        text = { Text(displayShop(count)) },
                        onClick = { onShop(count); shopMenu = false },
                        trailingIcon = { if (shop == count) Icon(Icons.Default.Check, null) },
                    )
                }
            }
        }
        // Sends the negated value. The chip reflects the change only once the caller passes the
        // new manyShopsOnly back in.
        item {
            // Toggle
            FilterChipButton(
                label = { Text(strings.filterManyShops) },
                selected = manyShopsOnly,
                onClick = { onManyShops(!manyShopsOnly) },
            )
        }
    }
}

/**
 * One row of a card grouped from consecutive rows. The first and last flags decide the corner
 * rounding and the divider.
 */
@Composable
private fun ResultRow(
    offers: List<Product>,
    offer: Product,
    first: Boolean,
    last: Boolean,
    inBasket: Boolean,
    onOpen: () -> Unit,
    onToggleBasket: (Boolean) -> Unit,
) {
    val c = Cp.colors
    val money = localMoney.current
    // Index 0 is taken as the cheapest offer.
    val cheapest = offers.first()
    val shop = displayShop(offer.shop_name)
    // Any price no more than 0.005 above index 0 counts as cheapest, which absorbs floating-point
    // noise: 2.004 against 2.00 gives 0.004 and is cheapest, while 2.01 gives 0.01 and is not.
    val isCheapest = (offer.price - cheapest.price) < 0.005
    val r = CpRadius.card

    // Only the first row rounds its top corners and only the last its bottom ones,
    // so consecutive rows form one card.
    val shape =
        androidx.compose.foundation.shape.RoundedCornerShape(
            topStart = if (first) r else 0.dp,
            topEnd = if (first) r else 0.dp,
            bottomEnd = if (last) r else 0.dp,
            bottomStart = if (last) r else 0.dp,
        )

    // Trailing note, cheapest-relative.
    val cheapestShop = displayShop(cheapest.shop_name)
    val note: String
    val spokenNote: String // what TalkBack says
    // With a single offer there is nothing to compare, so the visible note shows the update date
    // instead, while the spoken note leaves the date out.
    if (offers.size == 1) {
        note = "${strings.onlyInOneShop} · ${strings.updated} ${displayDate(offer.date_of_update).lowercaseFirstUnlessDate()}"
        spokenNote = strings.onlyInOneShop.lowercase()
    } else if (isCheapest) {
        note = strings.cheapestOf(offers.size)
        spokenNote = strings.cheapestOf(offers.size).lowercase()
    } else {
        // The difference here is at least 0.005, because smaller ones took the isCheapest branch,
        // so the amount shown is how much more this offer costs.
        note = strings.cheaperAt(cheapestShop, money.diff(offer.price - cheapest.price))
        spokenNote =
            strings.cheaperAt(cheapestShop, money.spoken(offer.price - cheapest.price))
                .lowercase()
    }

    Column(
        Modifier
            .clip(shape)
            .background(c.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Spoken summary of the row (name, price, store, note).
        val spoken = buildString {
            append(displayName(offer.name)).append(", ")
            append(money.spoken(offer.price)).append(" at ").append(shop)
            append(", ").append(spokenNote)
            if (inBasket) append(", ").append(strings.inYourList)
        }
        // Keyed on both inputs so the action always passes the current inBasket. Returning true
        // tells accessibility services the action was handled.
        val rememberedOnToggleBasket = remember(onToggleBasket, inBasket) {
            { onToggleBasket(inBasket); true }}
        ProductRow(
            name = displayName(offer.name),
            imageUrl = offer.imageUrl,
            price = offer.price,
            storeLine = shop,
            contentDescription = spoken,
            onClick = onOpen,
            note = note,
            isCheapest = offers.size > 1 && isCheapest,
            a11yCustomActions = listOf(CustomAccessibilityAction(
                label = if (inBasket) strings.removeItem else strings.addToListShort,
                action = rememberedOnToggleBasket,
            )),
            inBasketBadge = if (inBasket) strings.inBasket else null,
        )
        // The last row gets no divider, so nothing is drawn along the card's rounded bottom edge.
        if (!last) RowDivider(Modifier.padding(horizontal = CpSpace.L))
    }
}
