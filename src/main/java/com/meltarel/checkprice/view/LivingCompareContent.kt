/*
 * Renders a living-cost comparison between a base place and a city as a table: a muted header row,
 * then one row per entry of comparison.rows. Each row shows the item name with a source caption,
 * the base and city prices, and an optional percent pill. The fixed widths of 64, 64 and 52 dp are
 * repeated in the header and in every row, so the columns line up. Screen readers get a single
 * sentence per row, built from the same values as the visible cells.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.LivingComparison
import com.meltarel.checkprice.model.LivingValue
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * A single flowing matrix — one header row, then one row per item, with no
 * nested bordered cards.
 */
@Composable
internal fun LivingCompareContent(
  colors: CpColors,
  comparison: LivingComparison,
  money: Money,
) {
    // The header row; changing any header width without the matching data-cell width misaligns the
    // columns.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .background(colors.surface2)
        .padding(horizontal = CpSpace.m, vertical = CpSpace.s),
      horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
      verticalAlignment = Alignment.Top,
    ) {
      val head = Cp.type.overline.copy(fontSize = 11.sp)
      Text(
        strings.worldItem.uppercase(),
        modifier = Modifier.weight(1f),
        color = colors.muted,
        style = head,
      )
      Text(
        comparison.base.label.uppercase(),
        modifier = Modifier.width(64.dp),
        color = colors.muted,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = head,
      )
      Text(
        comparison.city.label.uppercase(),
        modifier = Modifier.width(64.dp),
        color = colors.muted,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = head,
      )
      Text(
        strings.worldDiff.uppercase(),
        modifier = Modifier.width(52.dp),
        color = colors.muted,
        style = head,
      )
    }

    // Dividers go only between rows, never above the first; an empty rows list leaves just the
    // header.
    comparison.rows.forEachIndexed { index, row ->
      if (index > 0) RowDivider()
      val value = Cp.type.small.copy(fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum")
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 52.dp)
          .clearAndSetSemantics {
            // clearAndSetSemantics discards the child Texts' semantics, so this string is the only
            // thing read for the whole row.
            contentDescription = buildString {
              append(strings.livingName(row.item.id, row.item.name))
              append(": ")
              append(comparison.base.label)
              append(" ")
              // A missing value is read as the no-data string, and an exact 0.0 price as free;
              // otherwise money.spoken is used rather than the visual format.
              append(row.base?.let { if (it.price == 0.0) strings.worldFree else money.spoken(it.price) } ?: strings.worldNoData)
              append(", ")
              append(comparison.city.label)
              append(" ")
              append(row.city?.let { if (it.price == 0.0) strings.worldFree else money.spoken(it.price) } ?: strings.worldNoData)
              // The source is the caption's: the city value's, falling back to the base value's.
              (row.city ?: row.base)?.let {
                if (it.source.isNotBlank()) append(", ${strings.worldSource} ${it.source}")
              }
              // The sign comes from the number itself, and a plus is added only above zero: 12
              // reads "+12%", -5 reads "-5%", 0 reads "0%".
              row.percent?.let { append(", ${strings.worldDiff} ${if (it > 0) "+" else ""}$it%") }
            }
          }
          .padding(horizontal = CpSpace.m, vertical = CpSpace.s),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Column(
          modifier = Modifier.weight(1f),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          Text(
            strings.livingName(row.item.id, row.item.name),
            color = colors.ink,
            style = Cp.type.small,
          )
          // City first, then base, the same precedence the spoken description uses.
          val provenance = row.city ?: row.base
          if (provenance != null && provenance.source.isNotBlank()) {
            val site = provenance.source.substringBefore(" (http").take(60)
            Text(
              "$site · ${provenance.sourceDate}",
              color = colors.muted,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
              style = Cp.type.caption.copy(fontSize = 11.sp, lineHeight = 14.sp),
            )
          }
        }
        // The visible cells use shown(), so a missing value appears as a dash here but is spoken
        // as the no-data string.
        Text(shown(money, row.base), modifier = Modifier.width(64.dp), color = colors.ink, style = value)
        Text(shown(money, row.city), modifier = Modifier.width(64.dp), color = colors.ink, style = value)
        // The Box keeps the 52 dp column even when percent is null, so the price columns don't
        // shift.
        Box(modifier = Modifier.width(52.dp), contentAlignment = Alignment.TopStart) {
          row.percent?.let { PercentPill(it, false) }
        }
      }
    }
}

  /**
   * Maps a null value to an em dash and an exact 0.0 price to the free string. Every other price
   * goes through money.format.
   */
  private fun shown(money: Money, v: LivingValue?): String = when {
    v == null -> "—"
    v.price == 0.0 -> strings.worldFree
    else -> money.format(v.price)
  }
