package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.compare
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Compares the cost of one living section between the base city and [cityId].
 */
@Composable
fun LivingCompareScreen(navController: NavHostController, cityId: String, sectionId: String) {
    val colors = Cp.colors
    val money = localMoney.current
    val loaded = rememberWorld()
    val living = loaded?.first?.living
    // Compare to the base city from the loaded world when the index knows it; otherwise fall back to Tbilisi.
    val baseCityId = loaded?.second
        ?.takeIf { living?.city(it) != null } ?: "tbilisi"
    // Recomputed only when the city, section, base or loaded index changes. While living is null,
    // cmp stays null.
    val cmp = remember(cityId, living, sectionId, baseCityId) {
        living?.let { compare(it, sectionId, fromCityId = baseCityId, toCityId = cityId) }
    }
    // Empty when the index isn't loaded yet or has no section with this id.
    val sectionTitle = living?.sections
        ?.firstOrNull { it.id == sectionId }
        ?.let { strings.livingName(it.id, it.title) }.orEmpty()
    Column(Modifier.fillMaxSize().background(colors.bg)) {
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = CpSpace.xs, vertical = CpSpace.s),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription) { navController.popBackStack() }
            Text(
                sectionTitle,
                modifier = Modifier.semantics { heading() },
                color = colors.ink,
                style = Cp.type.body.copy(fontWeight = FontWeight.Bold),
            )
        }

        // An early return inside Column still leaves the header row on screen. The body stays
        // empty while the world is loading, when the load failed, when compare gives null, or when
        // the compared city is the base itself.
        if (cmp == null || cmp.isBase) return
        LazyColumn(
            contentPadding = PaddingValues(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(CpSpace.m),
        ) {
            item {
                CpHeroCard(eyebrow = strings.moveWord.uppercase(), highlight = sectionTitle, big = "${cmp.from} → ${cmp.to}", context = strings.compareYourSalaryNote)
            }
            item {
                if (cmp.offsetPct == null) {
                    CpCard { Text(strings.noBasketData, color = colors.inkDim, style = Cp.type.caption) }
                } else {
                    // A negative offset means the target city is cheaper. Zero falls into the
                    // "costs more" branch here and in the colours below.
                    val delta = cmp.offsetPct
                    val verdict = if (delta < 0) strings.stretchFurtherCapital else strings.costsMoreCapital
                    CpCard(
                        Brush.linearGradient(
                            if (delta < 0) listOf(colors.sage.copy(alpha = .16f), colors.cyan.copy(alpha = .05f))
                            else listOf(colors.ember.copy(alpha = .16f), colors.orchid.copy(alpha = .06f)),
                        ),
                    ) {
                        Text(strings.basketPriceCompareWord, color = colors.inkMute, style = Cp.type.overline)
                        // May be null, in which case a dash stands in for the basket value.
                        val basketValue = cmp.yourBasket(money)
                        Text(if (basketValue == null) "—" else "${basketValue.units} ~ ${money.local(basketValue.local)}", color = colors.sage, style = Cp.type.title)
                        Text("${cmp.basketToName} vs ${cmp.basketFromName}", color = colors.inkMute, style = Cp.type.caption)
                        Spacer(Modifier.height(CpSpace.s))
                        Text("${delta.signedString()}%", color = if (delta < 0) colors.sage else colors.ember, style = Cp.type.title)
                        Text(strings.vsYourBaseWord(cmp.from, verdict), color = colors.inkDim, style = Cp.type.caption)
                        Spacer(Modifier.height(CpSpace.xs))
                        Text(strings.sameIncomeLocalSpend, color = colors.inkMute, style = Cp.type.caption)
                        Text(strings.indicativeSourceNote, color = colors.inkMute, style = Cp.type.caption)
                    }
                }
            }
            item {
                // A missing snapshot date reaches dateLabel as an empty string and is shown as is.
                Text(strings.pricesAsOfDate(dateLabel(loaded?.first?.living?.snapshotDate.orEmpty())), color = colors.inkMute, style = Cp.type.caption)
            }
        }
    }
}

@Composable
private fun rememberWorld(): Pair<World, String?>? {
    // Starts as null and stays null if loading fails, so a failed load looks the same to the
    // screen as one still in progress.
    val loaded by produceState<Pair<World, String?>?>(null) {
        val r = repo.loadWorld()
        value = if (r.isSuccess) r.getOrNull() else null
    }
    return loaded
}

/** Turns an ISO or timestamped `snapshotDate` into day.month.year. */
private fun dateLabel(raw: String): String {
    // Drops any time part, then reorders "yyyy-MM-dd" into "dd.MM.yyyy". Input without exactly
    // three dash-separated parts is returned unchanged.
    val date = raw.substringBefore('T')
    val parts = date.split("-")
    return if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else raw
}
