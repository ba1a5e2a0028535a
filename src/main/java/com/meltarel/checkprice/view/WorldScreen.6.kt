package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings

// Draws one city's comparison row: a country-code badge, the city's name, the basket cost,
// a percentage pill and a bar scaled to the largest index.
@Composable
private fun CityRow(cmp: CityComparison, maxIndex: Double, onClick: () -> Unit) {
	val c = Cp.colors
	val money = localMoney.current
	val city = cmp.city
	// A percent of exactly zero on a non-base city still counts as warn. Only a negative percent
	// gets good.
	val color = if (cmp.isBase) c.ink else if (cmp.percent < 0) c.good else c.warn
	// The shown cost is the index scaled by 100, so an index of 1.25 shows as 125 in local money.
	val basket = 100.0 * cmp.index
	val sub =
		if (cmp.isBase) "${city.country} · ${strings.worldBaseCity}" else "${city.country} · ${strings.worldSameProducts(
			cmp.matched,
		)}"
	// The base row is tinted lime, more strongly in light mode, and is not clickable.
	Column(
		Modifier
			.fillMaxWidth()
			.background(if (cmp.isBase) c.lime.copy(alpha = if (c.isDark) .14f else .22f) else Color.Transparent)
			.clickable(enabled = !cmp.isBase, onClick = onClick)
			.clearAndSetSemantics {
				// Clearing child semantics lets a screen reader announce the row as one
				// description instead of reading each Text separately.
				contentDescription =
					cmp.cityRowClearSemantics(city, sub, basket, money, onClick)
			}
			.padding(horizontal = CpSpace.L, vertical = CpSpace.M),
		verticalArrangement = Arrangement.spacedBy(CpSpace.S),
	) {
		Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CpSpace.M)) {
			Box(
				Modifier
					.size(36.dp)
					.clip(RoundedCornerShape(CpRadius.chip))
					.background(if (cmp.isBase) c.lime else c.surface2),
				contentAlignment = Alignment.Center,
			) {
				Text(
					city.countryCode,
					style = Cp.type.small.copy(fontWeight = FontWeight.ExtraBold),
					color = if (cmp.isBase) limeInk else c.ink,
				)
			}
			// Weight 1 gives the name column the leftover width, keeping the price column at the
			// right edge.
			Column(Modifier.weight(1f)) {
				Text(
					city.label,
					style = Cp.type.body.copy(fontWeight = FontWeight.Bold),
					color = c.ink,
				)
				Text(
					sub,
					style = Cp.type.caption,
					color = c.muted,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis,
				)
			}
			Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
				Text(
					money.format(basket),
					style = Cp.type.numeral,
					color = c.ink,
				)
				PercentPill(cmp.percent, cmp.isBase)
			}
		}
		Box(
			Modifier
				.fillMaxWidth()
				.height(8.dp)
				.clip(RoundedCornerShape(CpRadius.bar))
				.background(c.surface2),
			contentAlignment = Alignment.TopStart,
		) {
			// The bar's width is this city's share of maxIndex: 0.9 / 1.2 fills 75%. maxIndex
			// should be the largest index in the list so the fraction stays within 0..1.
			Box(
				Modifier
					.fillMaxWidth((cmp.index / maxIndex).toFloat())
					.fillMaxHeight()
					.clip(RoundedCornerShape(CpRadius.bar))
					.background(color),
			)
		}
	}
}
