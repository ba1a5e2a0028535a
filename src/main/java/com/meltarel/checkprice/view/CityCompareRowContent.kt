/*
 * Renders one row of the comparison list by looking up the product at index in rows, then laying
 * out its name, two price columns and a percent pill in a fixed-width grid. A single spoken
 * sentence built from Money.spoken replaces the semantics of the children, so a screen reader
 * announces the whole row at once.
 */
package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.ComparedProduct
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpSpace

/**
 * One row of the city comparison list: product name, the price in the base city,
 * the price in the compared city and the percent difference. The last row gets
 * rounded bottom corners.
 */
@Composable
internal fun CityCompareRowContent(
    rows: List<ComparedProduct>,
    c: CpColors,
    cmp: CityComparison,
    money: Money,
    index: Int,
) {
        // index must lie within the bounds of rows, or this lookup throws.
        val row = rows[index]
        // Only the row at lastIndex rounds its bottom corners, so a one-row list rounds its only
        // row.
        val last = index == rows.lastIndex
        val pct = row.percent
        Column(
            Modifier
                .clip(RoundedCornerShape(bottomStart = if (last) 20.dp else 0.dp, bottomEnd = if (last) 20.dp else 0.dp))
                .background(c.surface)
        ) {
            // The divider is drawn above the content of each row except the first, so no line
            // appears at the top of the list.
            if (index > 0) RowDivider()
            val a11y = remember(row, cmp, money, pct) {
                // A negative pct is negated for the cheaper case: -12 gives "12% cheaper", 5 gives
                // "5% more" and 0 gives "same price". The remember keys rebuild this text only
                // when row, cmp, money or pct change.
                val diff = when { pct < 0 -> "${-pct}% cheaper"; pct > 0 -> "${pct}% more"; else -> "same price" }
                "${row.product.name}: ${cmp.base.label} ${money.spoken(row.basePrice)}, " +
                    "${cmp.city.label} ${money.spoken(row.cityPrice)}, $diff"
            }
            // clearAndSetSemantics drops the semantics of the child Texts and keeps only the a11y
            // sentence.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clearAndSetSemantics { contentDescription = a11y }
                    .padding(horizontal = CpSpace.m, vertical = CpSpace.s),
                horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(row.product.name, Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = Cp.type.small, color = c.ink)
                // The "tnum" font feature gives every digit the same width, so prices line up
                // across rows in the 56dp columns.
                val num = Cp.type.small.copy(fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum")
                // When the fraction part is empty, only the whole part is shown; otherwise the two
                // are joined with a dot, so "12" and "50" give "12.50".
                val (baseWhole, baseFrac) = money.parts(row.basePrice)
                Text(
                    if (baseFrac.isEmpty()) baseWhole else "$baseWhole.$baseFrac",
                    style = num, color = c.ink, modifier = Modifier.width(56.dp)
                )
                val (cityWhole, cityFrac) = money.parts(row.cityPrice)
                Text(
                    if (cityFrac.isEmpty()) cityWhole else "$cityWhole.$cityFrac",
                    style = num, color = c.ink, modifier = Modifier.width(56.dp)
                )
                // The fixed 52dp box keeps the pill column aligned across rows.
                Box(Modifier.width(52.dp)) { PercentPill(pct, false) }
            }
        }
}
