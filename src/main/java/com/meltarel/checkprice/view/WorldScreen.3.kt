package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.meltarel.checkprice.model.LivingSection
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.components.CpSegmented
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

// ───────────────────────────── Entry ─────────────────────────────

@Composable
fun WorldScreen(navHostController: NavHostController) {
    val c = Cp.colors
    val money = LocalMoney.current
    // Null until the world data is loaded, then a pair of the world and the base city id.
    val loaded = rememberWorld()

    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            Modifier
                .statusBarsPadding()
                .padding(start = CpSpace.xl, top = CpSpace.l, end = CpSpace.xl),
            verticalArrangement = Arrangement.spacedBy(CpSpace.s),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                strings.worldTitle,
                Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.titleL,
            )
            // Falls back to the Tbilisi label while loading, or when the base id has no matching
            // city.
            val baseName = loaded?.let { (world, baseId) ->
                (world.city(baseId)?.label)
            } ?: strings.cityName("tbilisi", "Tbilisi")
            Text(
                strings.worldSubtitle(baseName, money.currency.symbol),
                color = c.muted,
                style = Cp.type.bodyS,
            )
            // Both pickers need the loaded world and base id, so they stay hidden while loading.
            if (loaded != null) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CpSpace.s)) {
                    BasePicker(loaded.first, loaded.second)
                    CurrencyPicker()
                }
            }
        }

        if (loaded == null) {
            Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.ink)
            }
        } else {
            val world = loaded.first
            val baseId = loaded.second
            val living = world.living
            val sectionTabs = living?.sections
                ?.map { strings.livingName(it.id, it.title) }.orEmpty()
            val tabs = listOf(strings.worldGroceriesTab) + sectionTabs
            // The selected tab index survives recreation, so it may point past a section list that
            // has since shrunk.
            val tab = rememberSaveable { mutableIntStateOf(0) }
            // With no living sections, groceries is the only tab and there is nothing to switch
            // between.
            if (tabs.size > 1) {
                CpSegmented(
                    options = tabs,
                    selectedIndex = tab.intValue,
                    onSelect = { tab.intValue = it },
                    modifier = Modifier.padding(start = CpSpace.l, top = CpSpace.m, end = CpSpace.l),
                )
            }
            // Tab 0 is the groceries comparison; later tabs map to living sections.
            val activeSection: LivingSection? =
                if (tab.intValue > 0 && living != null) {
                    // getOrNull turns an out-of-range saved index into null, which falls back to
                    // the groceries view.
                    living.sections?.getOrNull(tab.intValue - 1)
                } else {
                    null
                }
            // living is checked again so it can be passed as non-null.
            if (activeSection != null && living != null) {
                // The section id goes into the route so the detail view opens within the same
                // section.
                LivingList(living, activeSection.id, baseId) { catId ->
                    navHostController.navigate("world/$catId?section=${activeSection.id}")
                }
            } else {
                // Keyed on world and baseId so the comparisons are rebuilt only when either
                // changes.
                val comps = remember(world, baseId) {
                    comparisons(world, baseId)
                }
                // An empty comparison list gives 1.0 instead of null, so the header always gets a
                // number.
                val maxIndex = comps.maxOfOrNull { it.index } ?: 1.0
                LazyColumn(
                    contentPadding = PaddingValues(
                        start = CpSpace.l,
                        top = CpSpace.l,
                        end = CpSpace.l,
                        bottom = CpSpace.xxl,
                    ),
                    verticalArrangement = Arrangement.spacedBy(CpSpace.m),
                ) {
                    item { ComparisonHeader(comps, maxIndex, navHostController) }
                    item { WorldInfo(world, c) }
                }
            }
        }
    }
}
