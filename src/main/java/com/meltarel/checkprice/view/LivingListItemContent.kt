/*
 * Renders a vertical list of city cost comparisons with a divider between rows. Each row shows a
 * country-code badge, the city name and subtitle, an amount, a percent pill and a horizontal bar.
 * The base city's row is tinted lime and cannot be clicked. Every other row calls onOpen with its
 * city id. Each row's accessibility tree is replaced by one spoken description.
 */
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.LivingComparison
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * maxIndex is the shared denominator for every bar's fill fraction, so a row whose index equals it
 * fills the whole track.
 */
@Composable
internal fun LivingComparisonRow(comparisons: List<LivingComparison>, colors: CpColors, onOpen: (String) -> Unit, money: Money, maxIndex: Double) {
    comparisons.forEachIndexed { index, comparison ->
      if (index > 0) RowDivider()
      // A null index falls back to 1.0, so such a row shows an amount of 100.0. For example, an
      // index of 1.25 gives an amount of 125.0.
      val idx = comparison.index ?: 1.0
      val amount = 100.0 * idx
      val subtitle = if (comparison.isBase) "${comparison.city.country} · ${strings.worldBaseCity}"
      else "${comparison.city.country} · ${strings.worldItemsCompared(comparison.compared)}"
      // The base-row tint uses alpha 0.14 on dark themes and 0.22 on light ones. The click handler
      // is disabled only for the base row.
      Column(
        Modifier
          .fillMaxWidth()
          .background(
            if (comparison.isBase) colors.lime.copy(alpha = if (colors.isDark) 0.14f else 0.22f) else Color.Transparent,
          )
          .clickable(enabled = !comparison.isBase) { onOpen(comparison.city.id) }
          .clearAndSetSemantics {
            // Because clearAndSetSemantics drops the child Texts' semantics, this string is all a
            // screen reader hears: label, subtitle and the spoken amount, then a verdict.
            contentDescription = buildString {
              append("${comparison.city.label}, $subtitle, ${money.spoken(amount)}, ")
              when {
                comparison.isBase -> append(strings.worldBaseSpoken)
                // The percent is negated so the cheaper phrase gets a positive magnitude, for
                // example -12 becomes 12. A percent of exactly 0 falls through to the dearer
                // phrase.
                comparison.percent < 0 -> append(strings.worldCheaper(comparison.city.label, -comparison.percent, comparison.base.label))
                else -> append(strings.worldDearer(comparison.city.label, comparison.percent, comparison.base.label))
              }
            }
            // The clearing above also removes the semantics that clickable added, so role and
            // click action are set again here, only for non-base rows. Returning true reports the
            // action as handled.
            if (!comparison.isBase) {
              role = Role.Button
              onClick { onOpen(comparison.city.id); true }
            }
          }
          .padding(horizontal = CpSpace.l, vertical = CpSpace.m),
        verticalArrangement = Arrangement.spacedBy(CpSpace.s),
      ) {
        Row(horizontalArrangement = Arrangement.spacedBy(CpSpace.m), verticalAlignment = Alignment.CenterVertically) {
          Box(Modifier.size(36.dp).clip(RoundedCornerShape(CpRadius.chip)).background(if (comparison.isBase) colors.lime else colors.surface2), contentAlignment = Alignment.Center) {
            Text(comparison.city.countryCode, color = if (comparison.isBase) limeInk else colors.ink, style = Cp.type.small.copy(fontWeight = FontWeight.ExtraBold))
          }
          // weight(1f) gives this column the width left over after the badge and the amount
          // column, which lets a long subtitle ellipsize on one line.
          Column(Modifier.weight(1f)) {
            Text(comparison.city.label, color = colors.ink, style = Cp.type.body.copy(fontWeight = FontWeight.Bold))
            Text(subtitle, color = colors.muted, style = Cp.type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
          }
          Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(money.format(amount), color = colors.ink, style = Cp.type.numeral)
            PercentPill(comparison.percent, comparison.isBase)
          }
        }
        // The 8dp track holds a fill whose fraction is idx / maxIndex. For example, 0.8 / 1.6
        // fills half the track. The fill is ink for the base row, good for a negative percent and
        // warn otherwise.
        Box(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(CpRadius.bar)).background(colors.surface2)) {
          // Bar length is the index relative to maxIndex
          Box(
            Modifier
              .fillMaxWidth((idx / maxIndex).toFloat())
              .fillMaxHeight()
              .clip(RoundedCornerShape(CpRadius.bar))
              .background(if (comparison.isBase) colors.ink else if (comparison.percent < 0) colors.good else colors.warn),
          )
        }
      }
    }
}
