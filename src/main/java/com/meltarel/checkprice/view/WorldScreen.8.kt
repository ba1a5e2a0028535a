package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings
import kotlin.math.abs

// Draws the comparison hero card for one city pair: the headline, the two city totals and
// the shared-products caption.
@Composable
fun CompareHero(cmp: CityComparison) {
    val c = Cp.colors
    val money = LocalMoney.current
    val base = cmp.base.label
    val other = cmp.city.label
    // Direction is carried by the word, not the sign, so -12 shows as "12" with the cheaper word.
    // A zero percent is not below zero and takes the dearer word.
    val pct = abs(cmp.percent).toString()
    val word = if (cmp.percent < 0) strings.worldCheaperWord else strings.worldDearerWord
    val headline = buildAnnotatedString {
        append("$other ${strings.worldIs} ")
        // The spaces inside the span widen the highlight so the background pads around the number.
        withStyle(
            SpanStyle(
                color = limeInk,
                background = c.lime,
            ),
        ) { append(" $pct% ") }
        append(" $word ${strings.worldThan(base)}")
    }


    // Clip must come before background so the fill keeps the rounded corners. Padding comes last
    // so it sits inside the fill and the merged semantics area.
    Column(
        verticalArrangement = Arrangement.spacedBy(CpSpace.m),
        horizontalAlignment = Alignment.Start,
        modifier =Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.primary)
            .semantics(mergeDescendants = true) {
                // Merging descendants with one description makes a screen reader announce a single
                // sentence instead of each styled fragment and total separately.
                contentDescription = "${spokenComparison(cmp)}, ${strings.worldSameProducts(cmp.matched)}"
            }
            .padding(CpSpace.l),
    ) {
        Text(
            text = headline,
            color = c.onPrimary,
            style = Cp.type.title.copy(lineHeight = 30.sp),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(CpSpace.xxl),
            verticalAlignment = Alignment.Top,
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "$base · ${cmp.base.countryCode}",
                    color = c.onPrimary.copy(alpha = 0.7f),
                    style = Cp.type.caption,
                )
                // Tabular figures give every digit the same width, so the two totals line up digit
                // for digit.
                Text(
                    text = money.format(cmp.baseTotal),
                    color = c.onPrimary,
                    style = Cp.type.title.copy(fontFeatureSettings = "tnum"),
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "$other · ${cmp.city.countryCode}",
                    color = c.onPrimary.copy(alpha = 0.7f),
                    style = Cp.type.caption,
                )
                Text(
                    text = money.format(cmp.cityTotal),
                    color = c.onPrimary,
                    style = Cp.type.title.copy(fontFeatureSettings = "tnum"),
                )
            }
        }
        Text(
            text = strings.worldSameProducts(cmp.matched),
            color = c.onPrimary.copy(alpha = 0.7f),
            style = Cp.type.caption,
        )
    }
}
