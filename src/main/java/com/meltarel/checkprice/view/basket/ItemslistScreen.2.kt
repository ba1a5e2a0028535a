package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.BasketPlan
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.PlanKind
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.components.Pill
import com.meltarel.checkprice.view.components.PillTone
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * The strategy ladder. Each row states the strategy name, how many stops,
 * what it costs, and how much it saves against the most expensive strategy.
 */
@Composable
private fun PlanPicker(
    plans: List<BasketPlan>,
    chosen: BasketPlan,
    nearest: Map<String, NearestBranch>,
    onChoose: (BasketPlan) -> Unit,
) {
    val c = Cp.colors
    val money = LocalMoney.current
    // The most expensive strategy is the anchor every other total is
    // measured against.
    val dearest = plans.maxOf { it.total }
    // Callers must pass a non-empty list, because maxOf throws on an empty one.
    CpCard(Modifier.selectableGroup()) {
        plans.forEachIndexed { i, plan ->
            if (i > 0) RowDivider()
            // Plans are matched by key rather than by identity, so a chosen plan from an earlier
            // list still shows as selected.
            val on = plan.key == chosen.key
            // This is never negative because dearest is the maximum, and it is zero for the
            // dearest plan and any plan tied with it.
            val save = dearest - plan.total
            val shopsText = strings.stops(plan.shops.size)
            // Only Split plans get the "cheapest overall" tag, even when another kind is flagged
            // cheapest.
            val overall = if (plan.cheapest && plan.kind == PlanKind.Split)
                " · ${strings.cheapestOverall}" else ""
            // A single-stop row carries the nearest branch's distance.
            val nearestHere = plan.shops.singleOrNull()?.let { nearest[it] }
            // singleOrNull gives null for no shops or several shops, so those rows and shops
            // missing from the map show no distance.
            val dist = nearestHere?.let { " · ${distanceText(it)}" } ?: ""
            val meta = shopsText + overall + dist
            // A difference of 0.004 or less counts as no saving, so tiny floating-point gaps
            // between equal totals show no save badge. With one plan there is nothing to compare
            // against, so no badge is shown.
            val badge =
                if (save > 0.004) strings.save(money.format(save))
                else if (plans.size > 1) strings.mostExpensive
                else null
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
                    .background(if (on) c.limeBg else Color.Transparent)
                    .selectable(
                        selected = on,
                        role = Role.RadioButton,
                        onClick = remember(onChoose, plan) { { onChoose(plan) } },
                    )
                    // Merged for assistive tech: radio state + strategy name +
                    // stops + total + badge in one traversal stop
                    .clearAndSetSemantics(
                        remember<SemanticsPropertyReceiver.() -> Unit>(save, money, badge, plan, meta, on, onChoose) {
                            {
                                // Screen readers get money.spoken instead of the formatted amount.
                                // Without a saving, this falls back to the visual badge text or to
                                // null.
                                val spokenBadge =
                                    if (save > 0.004) strings.save(money.spoken(save))
                                    else badge
                                contentDescription = planTitle(plan) + ", " + meta + ", " +
                                    money.spoken(plan.total) +
                                    (spokenBadge?.let { ", $it" } ?: "")
                                // clearAndSetSemantics drops what selectable set, so selected,
                                // role and onClick must be restated here or the radio state and
                                // action would vanish for assistive tech.
                                selected = on
                                role = Role.RadioButton
                                // Returning true reports that the action was handled.
                                onClick { onChoose(plan); true }
                            }
                        }
                    )
                    .padding(horizontal = 14.dp, vertical = CpSpace.s),
                horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The radio mark carries the selection state by shape+fill.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .border(2.dp, if (on) c.ink else c.muted, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    if (on) {
                        Box(
                            Modifier
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(c.ink)
                        )
                    }
                }
                // The weight takes the leftover width, which keeps the price column pinned to the
                // end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        planTitle(plan), color = c.ink, style = Cp.type.emphasis,
                    )
                    Text(
                        meta,
                        color = c.muted,
                        style = Cp.type.caption,
                    )
                }
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(
                        money.format(plan.total),
                        color = c.ink,
                        style = Cp.type.numeral,
                    )
                    if (badge != null) {
                        // The cheapest plan with a saving gets the headline tone,
                        // other savings the good tone, the rest stays quiet.
                        val tone = when {
                            // Cheapest is checked first, so the cheapest plan with a real saving
                            // gets Lime rather than Good.
                            plan.cheapest && save > 0.004 -> PillTone.Lime
                            save > 0.004 -> PillTone.Good
                            else -> PillTone.Quiet
                        }
                        Pill(badge, tone)
                    }
                }
            }
        }
    }
}
