package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.meltarel.checkprice.model.BasketPlan
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

// Summary card: the cheapest plan with its total, the shops that stock every
// item, and an optional map credit line. Shows nothing without a cheapest plan.
@Composable
private fun BasketSummary(
    plans: List<BasketPlan>,
    everything: List<Pair<String, Double>>,
    nearest: Map<String, NearestBranch>,
    credit: Boolean,
) {
    val colors = Cp.colors
    // Totals use the money formatter provided by the composition, so both lines share one currency
    // format.
    val money = LocalMoney.current
    // If several plans are flagged cheapest, the first in list order is shown.
    val cheapest = plans.firstOrNull { it.cheapest } ?: return

    CpCard {
        Column(
            modifier = Modifier.padding(horizontal = CpSpace.l, vertical = CpSpace.m),
            verticalArrangement = Arrangement.spacedBy(CpSpace.xs),
        ) {
            Text(
                strings.cheapestIs(planTitle(cheapest), money.format(cheapest.total)),
                style = Cp.type.rowTitle,
                color = colors.ink,
            )
            // Which shops stock every item, with their totals and distances.
            val coverage = if (everything.isEmpty()) {
                // An empty list gets its own message rather than an empty join after the
                // hasEverything text.
                strings.noShopHasEverything
            } else {
                // Shops appear in the order of everything; a shop with no entry in nearest is
                // listed without a distance.
                strings.hasEverything(
                    everything.joinToString(", ") { (shop, total) ->
                        val nb = nearest[shop]?.let { " (${distanceText(it)})" }.orEmpty()
                        "${shop.displayShop()} ${money.format(total)}$nb"
                    },
                )
            }
            Text(coverage, style = Cp.type.caption, color = colors.muted)
            if (credit) {
                Text(strings.shopMapCredit, style = Cp.type.caption, color = colors.muted)
            }
        }
    }
}
