/*
 * Renders a single screen that previews the theme's type styles, palette, price sizes, pills,
 * rows, buttons, chips and segmented control, inside `CheckpriceTheme`. The `dark` argument picks
 * the light or dark variant. Three remembered values hold the bottom-nav tab, the chip index and
 * the segment index. Each is passed down to its control and written back from that control's
 * callback, so selection changes redraw live. The layout is an outer column holding a weighted,
 * scrolling content column above a `BottomNav` that stays in place.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.meltarel.checkprice.view.ui.theme.CheckpriceTheme
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace

/**
 * Primitives walkthrough — shows the design tokens and components in one scrollable screen.
 */
@Composable
fun StyleGuideScreen(dark: Boolean = false) {
    // dark selects the theme variant.
    CheckpriceTheme(darkTheme = dark) {
        val c = Cp.colors
        // Plain `remember`, so these selections last across recompositions but are not saved like
        // `rememberSaveable` state.
        var tab by remember { mutableStateOf(NavTab.Home) }
        var chip by remember { mutableIntStateOf(0) }
        var seg by remember { mutableIntStateOf(0) }

        Column(
            modifier = Modifier.fillMaxSize().background(c.bg).statusBarsPadding(),
        ) {
            // `weight(1f)` measures this column after `BottomNav` and gives it only the height
            // left over. That keeps the nav pinned at the bottom while this part scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(CpSpace.l),
                verticalArrangement = Arrangement.spacedBy(CpSpace.l),
            ) {
                Text("Where is it cheaper today?", style = Cp.type.display, color = c.ink)
                Text("World baskets", style = Cp.type.titleL, color = c.ink)
                Text("Coca Cola Zero 0.5 l", style = Cp.type.title, color = c.ink)
                Text("Hold steady \u2014 we\u2019ll open the comparison.", style = Cp.type.body, color = c.ink)

                Overline("Often compared in Tbilisi")

                Overline("Colours")
                // `FlowRow` wraps the swatches onto further lines when the ten tiles don't fit the
                // width.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                    verticalArrangement = Arrangement.spacedBy(CpSpace.s),
                ) {
                    ColourSwatches(c)
                }

                Overline("Price")
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.xl),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The same amount at every size exercises both branches of `Price`. `S` always
                    // takes the single-string branch and `L` always the row. `M` depends on
                    // whether `money.parts` returns a fraction.
                    Price(price = 1.65, size = PriceSize.L)
                    Price(price = 1.65, size = PriceSize.M)
                    Price(price = 1.65, size = PriceSize.S)
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                    verticalArrangement = Arrangement.spacedBy(CpSpace.s),
                ) {
                    BadgeSamples()
                }

                Overline("List row & shop row")
                CpCard { ListRowSample() }
                CpCard { ShopRowSample() }

                Overline("Buttons & controls")
                // Full-width default button with a label written with Unicode escapes.
                CpButton("Add \u00b7 Carrefour 1.65 \u20be", onClick = {}, modifier = Modifier.fillMaxWidth())
                CpButton(
                    "Scan a barcode",
                    onClick = {},
                    kind = CpButtonKind.Lime,
                    icon = Icons.Outlined.QrCodeScanner,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                    verticalAlignment = Alignment.Top,
                ) {
                    CpButton("Secondary", onClick = {}, kind = CpButtonKind.Secondary)
                    CpButton("Text", onClick = {}, kind = CpButtonKind.Text)
                    CpButton("Remove all\u2026", onClick = {}, kind = CpButtonKind.Danger)
                }

                // Only horizontal spacing is set, so wrapped chip lines sit with no gap between
                // them.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                ) {
                    // The tapped index is stored in `chip`, which recomposes `ChipRow` with that
                    // chip filled.
                    ChipRow(selected = chip, onSelected = { chip = it })
                }

                // The segment index is kept in `seg` in the same way as `chip`.
                CpSegmented(
                    options = listOf("Groceries", "Services", "Goods"),
                    selected = seg,
                    onSelect = { seg = it },
                )

                // Added after the last item. Together with the column's `spacedBy` gap, it leaves
                // extra room at the end of the scroll.
                Spacer(Modifier.height(CpSpace.xxl))
            }

            // `basketCount` and `showWorld` are fixed sample values. Only the selected tab reacts
            // to taps.
            BottomNav(selected = tab, onSelect = { tab = it }, basketCount = 3, showWorld = true)
        }
    }
}

/** One swatch per palette colour: a filled tile over its name. */
@Composable
private fun ColourSwatches(c: CpColors) {
    // Name-to-colour pairs, listed by hand in the order they are shown. A palette colour missing
    // from this list gets no swatch.
    listOf(
        "bg" to c.bg, "surface" to c.surface, "surface2" to c.surface2, "line" to c.line, "ink" to c.ink,
        "muted" to c.muted, "lime" to c.lime, "good" to c.good, "warn" to c.warn, "danger" to c.danger,
    ).forEach { (name, colour) ->
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // `clip` comes before `background`, so the fill takes the rounded corners. The
            // `line`-coloured border keeps tiles visible when their colour matches the screen
            // background, such as `bg` itself.
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(CpRadius.tile)).background(colour).border(1.dp, c.line, RoundedCornerShape(CpRadius.tile)))
            Text(name, style = Cp.type.caption, color = c.muted)
        }
    }
}

/** One pill per tone. */
@Composable
private fun BadgeSamples() {
    // Uses the enum constant's name as the label, so a new `PillTone` entry shows up here
    // automatically.
    PillTone.entries.forEach { Pill(it.name, it) }
}

@Composable
private fun ListRowSample() {
    // Fixed sample data with no image URL, marked as the cheapest entry.
    ProductRow(
        name = "Coca Cola Zero 0.5 l", imageUrl = null, price = 1.65, shop = "Carrefour",
        description = "Coca Cola Zero 0.5 l, Carrefour, 1.65", onClick = {}, note = "Cheapest", noteIsCheapest = true,
    )
}

@Composable
private fun ShopRowSample() {
    // Fixed sample shop row marked as cheapest.
    ShopRow(shop = "Carrefour", price = 1.65, diff = "Cheapest", cheapest = true, description = "Carrefour, 1.65", updated = "Today")
}

/** Sample chips; [selected] is the index of the filled one. */
@Composable
private fun ChipRow(selected: Int, onSelected: (Int) -> Unit) {
    // A chip is filled only when its index equals `selected`. A value outside 0..2, such as -1,
    // leaves all three outlined.
    listOf("All", "Dairy", "Drinks").forEachIndexed { i, label -> CpChip(label, selected = i == selected, onClick = { onSelected(i) }) }
}
