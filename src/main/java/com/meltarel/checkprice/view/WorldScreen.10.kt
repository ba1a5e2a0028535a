package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.WorldPrice
import com.meltarel.checkprice.model.priceIn
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * This product's price in every other city that has one, on one line:
 * city, then price. Absent when no city other than the current one has it.
 */
@Composable
fun AbroadLine(barcode: String, onOpen: (String) -> Unit) {
    val c = Cp.colors
    val money = LocalMoney.current
    // Nothing is shown until the world data is available, or when the barcode is unknown.
    val (world, _) = rememberWorld() ?: return
    val product = world.product(barcode) ?: return
    // Collected as state so the line recomposes and re-filters when the current city changes.
    val here by AppCity.id.collectAsState()
    // Cities without a price for this product are dropped rather than shown empty.
    val prices = world.cities
        .filter { it.id != here }
        .mapNotNull { city -> priceIn(product, city.id)?.let { city to WorldPrice(it, it, "") } }
    if (prices.isEmpty()) return

    val line = prices.joinToString(" · ") { (cityPrice, p) ->
        "${cityPrice.label} ${money.format(p.price)}"
    }

    // Tapping opens the first city listed.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(role = Role.Button) { onOpen(prices.first().first.id) }
            .clearAndSetSemantics {
                // clearAndSetSemantics drops the children's semantics, so this one description is
                // what screen readers announce. It uses spoken money and commas in place of the
                // visual " · " separators.
                contentDescription = "${strings.worldAbroad}: " + prices.joinToString(", ") { (city, p) ->
                    "${city.label} ${money.spoken(p.price)}"
                }
                role = Role.Button
                // The clickable's action and role are cleared along with the rest, so both are set
                // again here. Returning true reports the click as handled.
                onClick { onOpen(prices.first().first.id); true }
            }
            .padding(horizontal = 14.dp, vertical = CpSpace.m),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so it has no description.
        Icon(Icons.Outlined.Public, null, tint = c.muted)
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("${strings.worldAbroad}: ") }
                append(line)
            },
            modifier = Modifier.weight(1f),
            color = c.ink,
            style = Cp.type.body.copy(fontSize = 14.sp, lineHeight = 19.sp),
        )
    }
}
