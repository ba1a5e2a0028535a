package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.PlannedItem
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Merged accessibility semantics for [BasketRow]: the row is read as one element with the
 * product name, the quantity when above one, and the spoken line total, and acts as a button
 * that opens the item.
 */
private fun Modifier.basketRowSemantics(
    name: String,
    item: BasketItem,
    money: Money,
    planned: PlannedItem,
    onOpen: () -> Unit,
): Modifier =
    clearAndSetSemantics {
        // The quantity is spoken only when above one, so a row with quantity 3 reads "Milk, 3
        // pieces, <total>", while quantity 1 or less adds nothing.
        val qty = if (item.quantity > 1) ", ${item.quantity} pieces" else ""
        // The spoken amount is the planned line total, not the unit price, so it matches what the
        // row shows as the cost of this entry.
        contentDescription = "$name$qty, ${money.spoken(planned.total)}"
        role = Role.Button
        onClick {
            onOpen()
            // Returning true reports the action as handled to the accessibility service.
            true
        }
    }

/**
 * Empty-state block with an icon, a title, a hint and a full-width button that calls onSearch.
 */
@Composable
private fun EmptyBasket(onSearch: () -> Unit) {
    val c = Cp.colors
    val money = localMoney.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = CpSpace.xxl, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(CpSpace.l),
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ShoppingBag,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = c.ink,
            )
        }
        Text(strings.emptyItemslist, style = Cp.type.title, color = c.ink)
        Text(strings.emptyBasketHint, style = Cp.type.body, color = c.muted)
        CpButton(
            text = strings.findProducts,
            onClick = onSearch,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Outlined.Search,
        )
    }
}
