package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.PlannedItem
import com.meltarel.checkprice.model.ShopLink
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Header of one shop group: initial badge, shop name, item count and total,
 * an optional branch line and an optional delivery-service link.
 */
@Composable
private fun ShopHeader(
    shop: String,
    planned: List<PlannedItem>,
    nearest: NearestBranch?,
    branchCount: Int,
    link: ShopLink?,
) {
    val c = Cp.colors
    val context = LocalContext.current
    val money = LocalMoney.current
    val name = displayShop(shop)
    // An empty display name leaves the badge blank.
    val initial = name.take(1).uppercase()
    // Sums quantities, not entries: entries with quantities 2 and 3 count as 5.
    val count = planned.sumOf { it.item.quantity }
    val total = planned.sumOf { it.total }
    // A known nearest branch wins over the city branch count. With no nearest branch and a count
    // of zero there is no info line.
    val info = when {
        nearest != null -> strings.nearestBranch(branchLabel(nearest.branch), distanceText(nearest))
        branchCount > 0 -> strings.branchesInCity(branchCount)
        else -> null
    }
    Column {
        Row(
            Modifier.fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp, top = 4.dp, bottom = 2.dp)
                // Single TalkBack stop for the whole header.
                .clearAndSetSemantics {
                    // Child texts are cleared, so this text is all TalkBack reads for the row. The
                    // info line and link sit outside the row and stay separate stops.
                    contentDescription = strings.shopGroupSummary(name, count, money.format(total))
                },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(30.dp).clip(RoundedCornerShape(CpRadius.chip)).background(c.ink),
                contentAlignment = Alignment.Center,
            ) { Text(initial, color = c.bg, style = Cp.type.label.copy(fontWeight = FontWeight.ExtraBold)) }
            Text(
                name,
                Modifier.weight(1f),
                style = Cp.type.titleS,
                color = c.ink,
            )
            Text(
                strings.itemsCount(count) + " · " + money.format(total),
                style = Cp.type.label,
                color = c.muted,
            )
        }
        if (info != null) {
            // Start padding 44dp lines this up under the shop name: 4dp row padding + 30dp badge +
            // 10dp spacing.
            Text(
                info,
                Modifier.padding(start = 44.dp, end = 4.dp),
                style = Cp.type.caption, color = c.muted, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (link != null) {
            // Starts at 40dp because its own 4dp inner padding pushes the text to 44dp, matching
            // the name, while the wider padded area stays clickable.
            Text(
                strings.openIn(if (link.service == "wolt") "Wolt" else "Glovo") + " ↗",
                Modifier.padding(start = 40.dp, top = 2.dp)
                    .clip(RoundedCornerShape(CpRadius.chip))
                    .clickable { openShopLink(context, link) }
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                style = Cp.type.label, color = c.ink,
            )
        }
    }
}
