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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import kotlin.math.abs

/**
 * Home card that headlines one city's price gap against the base city and shows up to four bar
 * rows. It renders nothing when there is no world data or no non-base city.
 */
@Composable
fun WorldHomeCard(onOpen: () -> Unit) {
    val c = Cp.colors
    val money = LocalMoney.current
    // Returning from the composable leaves the card empty rather than showing a placeholder.
    val (world, baseId) = rememberWorld() ?: return
    // Keyed on both values so the comparisons are recomputed only when the world or the base
    // changes.
    val comparisons = remember(world, baseId) { world.comparisons(baseId) }
    // Headline the non-base city whose index is furthest from the base.
    val others = comparisons.filter { !it.isBase }.takeIf { it.isNotEmpty() } ?: return
    // An index of 1.0 equals the base, so distance from 1.0 counts cheaper and dearer alike. For
    // example, 0.8 (distance 0.2) loses to 1.3 (distance 0.3).
    val featured = others.maxBy { abs(it.index - 1.0) }
    // The base city first, then the others, at most four rows.
    val shown = (comparisons.filter { it.isBase } + others).take(4)
    // Bars are scaled to the largest shown index, so that row fills the track. With a maximum of
    // 1.25, a base of 1.0 gets 80% of the width.
    val maxIndex = shown.maxOf { it.index }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(role = Role.Button, onClick = onOpen)
            .semantics(mergeDescendants = true) {
                // Merged descendants let screen readers announce one sentence instead of each
                // icon, label and bar.
                contentDescription = "${strings.worldTitle}. ${spokenComparison(featured)}"
            }
            .padding(CpSpace.l),
        verticalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CpSpace.s)) {
            Icon(Icons.Outlined.Public, null, Modifier.size(18.dp), tint = c.muted)
            Text(
                strings.worldTitle.uppercase(),
                modifier = Modifier.weight(1f),
                color = c.muted,
                style = Cp.type.overline,
            )
            Text(strings.worldCompare, color = c.ink, style = Cp.type.label)
        }
        Text(
            buildAnnotatedString {
                append("${strings.worldGroceriesIn(featured.city.label)} ")
                withStyle(
                    SpanStyle(
                        color = if (featured.percent < 0) c.good else c.warn,
                        background = if (featured.percent < 0) c.goodBg else c.warnBg,
                    ),
                ) { append(" ${abs(featured.percent)}% ") }
                append(" ${strings.worldThanIn(featured.percent < 0, featured.base.label)}")
            },
            color = c.ink,
            style = Cp.type.body.copy(fontSize = 17.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp),
        )
        shown.forEach { item ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    item.city.label,
                    Modifier.width(76.dp),
                    color = c.ink,
                    style = Cp.type.small.copy(fontWeight = FontWeight.SemiBold),
                )
                Box(
                    Modifier
                        .weight(1f)
                        .height(8.dp)
                        .clip(RoundedCornerShape(CpRadius.bar))
                        .background(c.surface2),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Box(
                        Modifier
                            .fillMaxWidth((item.index / maxIndex).toFloat())
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(CpRadius.bar))
                            .background(when { item.isBase -> c.ink; item.percent < 0 -> c.good; else -> c.warn }),
                    )
                }
                // A percent of exactly zero falls to the warn branch and shows "+0%". The tabular
                // digits keep the column aligned across rows.
                Text(
                    when {
                        item.isBase -> strings.worldBase
                        item.percent < 0 -> "−${abs(item.percent)}%"
                        else -> "+${abs(item.percent)}%"
                    },
                    Modifier.width(44.dp),
                    color = when { item.isBase -> c.muted; item.percent < 0 -> c.good; else -> c.warn },
                    style = Cp.type.small.copy(fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum"),
                )
            }
        }
    }
}
