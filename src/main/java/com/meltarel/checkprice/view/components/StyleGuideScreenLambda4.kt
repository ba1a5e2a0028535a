package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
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

import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace

/**
 * Primitives walkthrough — shows the design tokens and components in one scrollable screen.
 */
@Composable
fun StyleGuideScreen() {
    val c = Cp.colors
    // Tab, chip and segment selections are local demo state held in remember, so they survive
    // recomposition but reset when the screen leaves composition.
    var tab by remember { mutableStateOf(NavTab.Home) }
    // Index into the chips shown by ChipRow; 0 selects the first chip.
    var chip by remember { mutableIntStateOf(0) }
    // Index into the three CpSegmented options below; 0 is "Groceries".
    var seg by remember { mutableIntStateOf(0) }

    Column(
        modifier = Modifier.fillMaxSize().background(c.bg).statusBarsPadding(),
    ) {
        // weight(1f) gives the scrolling column only the height left after the bottom nav, so the
        // nav stays pinned below the scroll area instead of being pushed off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(CpSpace.L),
            verticalArrangement = Arrangement.spacedBy(CpSpace.L),
        ) {
            Text("Where is it cheaper today?", style = Cp.type.display, color = c.ink)
            Text("World baskets", style = Cp.type.titleL, color = c.ink)
            Text("Coca Cola Zero 0.5 l", style = Cp.type.title, color = c.ink)
            Text("Hold steady \u2014 we\u2019ll open the comparison.", style = Cp.type.body, color = c.ink)

            Overline("Often compared in Tbilisi")

            Overline("Colours")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.S),
                verticalArrangement = Arrangement.spacedBy(CpSpace.S),
            ) {
                ColourSwatches(c)
            }

            Overline("Price")
            Row(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.Xl),
                verticalAlignment = Alignment.Top,
            ) {
                // The same 1.65 value at all three sizes lets the scale steps be compared
                // directly.
                Price(price = 1.65, size = PriceSize.L)
                Price(price = 1.65, size = PriceSize.M)
                Price(price = 1.65, size = PriceSize.S)
            }

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.S),
                verticalArrangement = Arrangement.spacedBy(CpSpace.S),
            ) {
                BadgeSamples()
            }

            Overline("List row & shop row")
            CpCard { ListRowSample() }
            CpCard { ShopRowSample() }

            Overline("Buttons & controls")
            // The label is sample text written with escapes: a middle dot between shop and price,
            // and the lari sign after it.
            CpButton("Add \u00b7 Carrefour 1.65 \u20be", onClick = {}, modifier = Modifier.fillMaxWidth())
            CpButton(
                "Scan a barcode",
                onClick = {},
                kind = CpButtonKind.Lime,
                icon = Icons.Outlined.QrCodeScanner,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.S),
                verticalAlignment = Alignment.Top,
            ) {
                CpButton("Secondary", onClick = {}, kind = CpButtonKind.Secondary)
                CpButton("Text", onClick = {}, kind = CpButtonKind.Text)
                CpButton("Remove all\u2026", onClick = {}, kind = CpButtonKind.Danger)
            }

            // Only horizontal spacing is set, so wrapped chip lines sit with no vertical gap
            // between them.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.S),
            ) {
                ChipRow(selected = chip, onSelected = { chip = it })
            }

            CpSegmented(
                options = listOf("Groceries", "Services", "Goods"),
                selected = seg,
                onSelect = { seg = it },
            )

            // Extra space after the last control so it can scroll clear of the bottom edge of the
            // scroll area.
            Spacer(Modifier.height(CpSpace.Xxl))
        }

        // The same tab state is passed back in, so tapping a tab updates the highlight on the next
        // recomposition.
        BottomNav(screen = tab, onSelect = { tab = it }, count = 3, preview = true)
    }
}
