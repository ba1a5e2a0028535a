package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.ComparedProduct
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.WorldCity
import com.meltarel.checkprice.model.compare
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/** Column header row of the compared product list. */
@Composable
private fun CityCompareHeader(c: CpColors, cmp: CityComparison) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = CpSpace.m), verticalAlignment = Alignment.CenterVertically) {
        Text(strings.worldProduct, style = Cp.type.caption, color = c.inkMuted, modifier = Modifier.weight(1f))
        // The same fixed width as the price cells keeps the headers aligned over their columns.
        Text(cmp.cityName, style = Cp.type.caption, color = c.inkMuted, modifier = Modifier.width(COMPARE_NUM_W), textAlign = TextAlign.End)
        Text(strings.worldUs, style = Cp.type.caption, color = c.inkMuted, modifier = Modifier.width(COMPARE_NUM_W), textAlign = TextAlign.End)
    }
}

/** One compared product with its price in the city and in the base city. */
@Composable
private fun ComparedProductRow(p: ComparedProduct, c: CpColors, cmp: CityComparison, money: Money) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clearAndSetSemantics {
                // Replaces the children's semantics so a screen reader hears the whole row as one
                // sentence, with spoken prices instead of the formatted ones.
                contentDescription =
                    "${p.product.name} ${strings.worldCityCol} ${money.spoken(p.cityPrice)} ${strings.worldUs} " + if (cmp.isBase) money.spoken(p.basePrice) else money.spoken(p.yours)
            }
            .padding(horizontal = CpSpace.l, vertical = 10.dp)
            .heightIn(min = CpSpace.touchMin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // Hidden from accessibility so the badge is not read out inside the row.
            Box(modifier = Modifier.size(40.dp).clearAndSetSemantics {}, contentAlignment = Alignment.Center) {
                Text("1", style = Cp.type.body, color = c.ink)
            }
            Spacer(modifier = Modifier.width(CpSpace.m))
            Text(p.product.name, style = Cp.type.body, color = c.ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Text(
            text = money.fmt(p.cityPrice),
            modifier = Modifier.width(COMPARE_NUM_W),
            color = c.ink,
            style = Cp.type.mono,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Shows the comparison value for other cities, and the base price in muted weight for the
        // base city.
        Text(
            text = if (cmp.isBase) money.fmt(p.basePrice) else money.fmt(p.yours),
            modifier = Modifier.width(COMPARE_NUM_W),
            color = if (cmp.isBase) c.inkMuted else c.ink,
            fontWeight = if (cmp.isBase) FontWeight.Normal else FontWeight.SemiBold,
            style = Cp.type.mono,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // The divider carries no semantics and is skipped by screen readers.
    Box(modifier = Modifier.fillMaxWidth().padding(start = CpSpace.l).clearAndSetSemantics {}) { CpDivider() }
}

/** Footer below the compared product list. */
@Composable
private fun CityCompareFooter(cmp: CityComparison, loaded: Pair<World, String>?, c: CpColors) {
    // Shown only when the comparison names a source agency.
    cmp.sourceAgency?.let { agency ->
        Text(strings.compareFootnoteSource(agency), style = Cp.type.caption, color = c.inkMuted, modifier = Modifier.padding(top = CpSpace.s))
    }
    // Always shown, whether or not a source agency is named.
    Text(strings.worldTrustNote, style = Cp.type.caption, color = c.inkMuted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = CpSpace.s))
}

/** The city comparison screen: grocery prices in a city against the base city. */
@Composable
fun CityCompareScreen(navHostController: NavHostController, cityId: String) {
    val c = Cp.colors
    val money = localMoney.current
    // Recomputed when the world data loads.
    val loaded = rememberWorld()
    // Stays null until the world data is loaded; keyed on both inputs so a new city or new data
    // recomputes it.
    val cmp = remember(cityId, loaded) { loaded?.let { compare(it.first, it.second, cityId) } }
    // Rows run from cheapest to dearest relative to the base city: a city price of 2 against a
    // base of 4 (ratio 0.5) sorts before 3 against 3 (ratio 1).
    val rows = remember(cmp) { cmp?.rows?.sortedBy { it.cityPrice / it.basePrice } ?: emptyList() }
    Column(modifier = Modifier.fillMaxSize().background(c.bg)) {
        Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = CpSpace.xs, vertical = CpSpace.s), verticalAlignment = Alignment.CenterVertically) {
            CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription, { navHostController.popBackStack() })
            Text(strings.worldGroceries, style = Cp.type.body.copy(fontWeight = FontWeight.Bold), color = c.ink, modifier = Modifier.semantics { heading() })
        }
        // Until the world data loads, and for the base city itself, only the top bar is shown.
        if (cmp == null || cmp.isBase) return@Column
        LazyColumn(contentPadding = PaddingValues(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl)) {
            item {
                CityCompareCard(cmp)
            }
            item(key = "header") {
                CityCompareHeader(c, cmp)
            }
            // Keys are product EANs, so every row needs a distinct EAN; LazyColumn throws on
            // duplicate keys.
            items(rows.size, key = { rows[it].product.ean }) { i ->
                ComparedProductRow(rows[i], c, cmp, money)
            }
            item {
                CityCompareFooter(cmp, loaded, c)
            }
        }
    }
}

// Semantics of a city row: one spoken description for the whole row.
private fun cityRowSemantics(
    city: WorldCity,
    sub: String,
    money: Money,
    basket: Double,
    cmp: CityComparison,
    onClick: () -> Unit,
    semantics: SemanticsPropertyReceiver,
) {
    // Screen readers announce name, subtitle, spoken basket price and comparison in this order.
    semantics.contentDescription = "${city.name}, $sub, ${money.spoken(basket)}, ${spokenComparison(cmp)}"
    // The base city gets no click action.
    if (!cmp.isBase) { semantics.role = Role.Button; semantics.onClick { onClick(); true } }
}
