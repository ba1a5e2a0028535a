/*
 * Renders the cross-city price comparison: a world screen ranking cities against a chosen base
 * city, detail screens for groceries and for living sections, a home card, and a per-product line
 * of prices abroad. Every entry composable gets its data from rememberWorld, which starts loading
 * WorldBase and WorldRepository and returns the loaded World with a base id, or null until the
 * world arrives. Groceries are ranked through World.comparisons and World.compare, and living
 * sections through Living.compare. Both feed rows whose bars are scaled by the largest index in
 * the list. The pickers write a new base to WorldBase and a new currency to CurrencySetting. The
 * screens read the base back through the WorldBase.id flow and the currency through LocalMoney.
 * Most rows replace their children's accessibility semantics with one spoken sentence.
 */
package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.CURRENCIES
import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.ComparedProduct
import com.meltarel.checkprice.model.CurrencySetting
import com.meltarel.checkprice.model.Living
import com.meltarel.checkprice.model.LivingSection
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.WorldBase
import com.meltarel.checkprice.model.WorldCity
import com.meltarel.checkprice.model.WorldPrice
import com.meltarel.checkprice.model.WorldRepository
import com.meltarel.checkprice.model.compare
import com.meltarel.checkprice.model.priceIn
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.components.CpChip
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.CpSegmented
import com.meltarel.checkprice.view.components.Pill
import com.meltarel.checkprice.view.components.PillTone
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSize
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings
import kotlin.math.abs

/**
 * World.comparisons drops any non-base city whose matched count is below this value. A city with
 * 19 matched items is hidden and one with 20 is listed, while the base is kept whatever its count.
 */
private const val MIN_SHARED = 20 // fewest matched items for a city to be compared
/**
 * Both price columns of ComparedProductRow share this width, so city and base prices line up from
 * one row to the next.
 */
private val COMPARE_NUM_W = 72.dp // width of a price column in the city comparison

/** City name localized by id. */
internal val WorldCity.label: String
    get() = strings.cityName(id, name)

/** A comparison to the base as a spoken sentence. */
private fun spokenComparison(c: CityComparison): String {
    // The sign of percent picks the sentence, and its magnitude is always passed as a positive
    // number. For example, −12 becomes worldCheaper(city, 12, base), +7 becomes worldDearer(city,
    // 7, base), and exactly 0 falls through to worldSame. isBase is tested first, so the base city
    // gets the base sentence whatever its percent.
    val s = strings
    return when {
        c.isBase -> s.worldBaseSpoken
        c.percent < 0 -> s.worldCheaper(c.city.name, -c.percent, c.base.name)
        c.percent > 0 -> s.worldDearer(c.city.name, c.percent, c.base.name)
        else -> s.worldSame(c.city.name, c.base.name)
    }
}

/**
 * isBase overrides the percent. Otherwise −8 renders "−8%" in the Good tone, 5 renders "+5%" in
 * Warn, and 0 renders "0%" in Quiet. The minus is the Unicode minus sign rather than a hyphen, as
 * in the home card's labels.
 */
@Composable
internal fun PercentPill(percent: Int, isBase: Boolean) {
    if (isBase) Pill(strings.worldBase, PillTone.Quiet)
    else if (percent < 0) Pill("−${-percent}%", PillTone.Good)
    else if (percent > 0) Pill("+${percent}%", PillTone.Warn)
    else Pill("0%", PillTone.Quiet)
}

/** Loads the world and the chosen base city (defaulting to Tbilisi). */
@Composable
private fun rememberWorld(): Pair<World, String>? {
    val context = LocalContext.current
    // LaunchedEffect keyed on Unit runs once while the caller stays in composition, and it
    // initialises WorldBase before calling WorldRepository.load. Each composable that calls
    // rememberWorld starts its own such effect.
    LaunchedEffect(Unit) {
        WorldBase.init(context)
        WorldRepository.load(context)
    }
    // The function returns null until the repository's world flow holds a value, and callers show
    // a spinner or nothing in that case. The collectAsState reads also make the caller recompose
    // whenever the world or the saved base id changes.
    val world = WorldRepository.world.collectAsState().value ?: return null
    val saved = WorldBase.id.collectAsState().value
    // An unknown base falls back to Tbilisi.
    val base = saved.takeIf { world.city(it) != null } ?: "tbilisi"
    return world to base
}

/**
 * compare may return null for a pair, which drops that city. The base is kept even below
 * MIN_SHARED, and the result is ordered by ascending index, which ComparisonHeader presents as
 * cheapest first.
 */
private fun World.comparisons(baseId: String) =
    cities.mapNotNull { compare(baseId, it.id) }
        .filter { it.isBase || it.matched >= MIN_SHARED }
        .sortedBy { it.index }

// Dropdown that shows the current base city and lets the user pick another one.
@Composable
private fun BasePicker(world: World, baseId: String) {
    val c = Cp.colors
    // Menu visibility is local to this picker and resets when the picker leaves composition. The
    // early return below draws no picker at all when baseId names no city in this world.
    var open by remember { mutableStateOf(false) }
    val base = world.city(baseId) ?: return
    // The Box stacks the trigger row and the DropdownMenu, so the menu opens anchored to the row
    // the user tapped.
    Box {
        Row(
            modifier = Modifier
                .heightIn(min = CpSize.touch)
                .clip(RoundedCornerShape(CpRadius.hero))
                .border(1.dp, c.line, RoundedCornerShape(CpRadius.hero))
                .background(c.surface)
                .clickable(
                    onClickLabel = strings.worldChooseBase,
                    role = Role.DropdownList,
                ) { open = true }
                .padding(start = 12.dp, end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.LocationOn, null, modifier = Modifier.size(18.dp), tint = c.ink)
            Text(
                text = strings.worldComparedWith(base.label),
                color = c.ink,
                style = Cp.type.label,
            )
            Icon(Icons.Outlined.ArrowDropDown, null, modifier = Modifier.size(20.dp), tint = c.ink)
        }
        // The menu lists every city in the world, including cities that World.comparisons hides
        // for too few matches, and the current base is shown semibold. Picking one writes its id
        // to WorldBase and closes the menu. rememberWorld reads the base back from WorldBase.id,
        // and the remembered comparisons are keyed on that id.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            for (city in world.cities) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = city.label,
                            fontWeight = if (city.id == baseId) FontWeight.SemiBold else null,
                        )
                    },
                    onClick = {
                        WorldBase.set(city.id)
                        open = false
                    },
                )
            }
        }
    }
}

// ───────────────────────────── Entry ─────────────────────────────

@Composable
fun WorldScreen(navHostController: NavHostController) {
    val c = Cp.colors
    val money = LocalMoney.current
    // loaded is null while data is loading. During that time the header still draws, the pickers
    // are skipped, and a spinner stands in for the list.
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
            // The subtitle names a base even before loading by falling back to the localized
            // Tbilisi name. Once the world is loaded, a base id that names no city also yields
            // null here and takes the same fallback.
            val baseName = loaded?.let { (world, baseId) ->
                (world.city(baseId)?.label)
            } ?: strings.cityName("tbilisi", "Tbilisi")
            Text(
                strings.worldSubtitle(baseName, money.currency.symbol),
                color = c.muted,
                style = Cp.type.bodyS,
            )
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
            // There is one tab per living section, after a fixed groceries tab. With no living
            // data, tabs holds only the groceries tab, and the segmented control is not drawn.
            val sectionTabs = living?.sections
                ?.map { strings.livingName(it.id, it.title) }.orEmpty()
            val tabs = listOf(strings.worldGroceriesTab) + sectionTabs
            // The selected index survives configuration changes. If the section list later holds
            // fewer entries, getOrNull below returns null and the groceries list is shown for that
            // index.
            val tab = rememberSaveable { mutableIntStateOf(0) }
            if (tabs.size > 1) {
                CpSegmented(
                    options = tabs,
                    selected = tab.intValue,
                    onSelect = { tab.intValue = it },
                    modifier = Modifier.padding(start = CpSpace.l, top = CpSpace.m, end = CpSpace.l),
                )
            }
            // Tab 0 is the groceries comparison; later tabs map to living sections.
            val activeSection: LivingSection? =
                if (tab.intValue > 0 && living != null) {
                    // The tab index is shifted by one because index 0 is groceries. For example,
                    // tab 2 maps to sections[1].
                    living.sections.getOrNull(tab.intValue - 1)
                } else {
                    null
                }
            if (activeSection != null && living != null) {
                // The route carries the city in its path and the section id as a query argument,
                // so the detail screen can compare the same section against the same base.
                LivingList(living, activeSection.id, baseId) { cityId ->
                    navHostController.navigate("world/$cityId?section=${activeSection.id}")
                }
            } else {
                // The list is recomputed only when the world or the base id changes, not on
                // recompositions such as switching tabs.
                val comps = remember(world, baseId) {
                    world.comparisons(baseId)
                }
                // Each bar divides by this value. When no city passes the filter the list is
                // empty, and the fallback of 1.0 keeps the value defined.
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

/** Dropdown chip of the display currency; it offers what CityCurrencyChips offers: lari and every currency with a rate. */
@Composable
private fun CurrencyPicker() {
    val money = LocalMoney.current
    // Before the world loads, rates is empty, so only GEL is offered. Afterwards a currency
    // appears once the world has a rate for its code, and GEL is offered in every case.
    val rates = WorldRepository.world.collectAsState().value?.rates.orEmpty()
    var open by remember { mutableStateOf(false) }
    Box {
        // The chip shows the current display currency as symbol and code, read from LocalMoney,
        // and tapping it only opens the menu.
        CpChip("${money.currency.symbol} ${money.currency.code}", selected = false, onClick = { open = true }, trailing = Icons.Outlined.ArrowDropDown)
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Choosing an entry writes its code to CurrencySetting and closes the menu. The list
            // follows the order of CURRENCIES.
            CURRENCIES.filter { it.code == "GEL" || rates.containsKey(it.code) }.forEach { c ->
                DropdownMenuItem(text = { Text("${c.symbol} ${c.code}") }, onClick = { CurrencySetting.set(c.code); open = false })
            }
        }
    }
}

/** Every compared city in one card, cheapest first; tapping a city opens its comparison. */
@Composable
private fun ComparisonHeader(comps: List<CityComparison>, maxIndex: Double, nav: NavHostController) {
    CpCard {
        // A divider separates consecutive rows, so n cities draw n − 1 dividers. Each tap opens
        // the route world/{cityId} with no section argument.
        comps.forEachIndexed { i, cmp ->
            if (i > 0) RowDivider()
            CityRow(cmp, maxIndex) { nav.navigate("world/${cmp.city.id}") }
        }
    }
}

/** Where the prices come from and the date of the exchange rates. */
@Composable
private fun WorldInfo(world: World, c: CpColors) {
    // The raw ratesDate goes straight into the footnote here, whereas the living detail screen
    // first reformats it through dateLabel.
    Text(strings.worldFootnote(world.ratesDate), color = c.muted, style = Cp.type.caption, modifier = Modifier.padding(horizontal = 4.dp))
}

@Composable
private fun LivingList(
    living: Living,
    sectionId: String,
    baseId: String,
    onOpen: (cityId: String) -> Unit,
) {
    val colors = Cp.colors
    val money = LocalMoney.current
    // Fall back to Tbilisi when the requested base city is not in this dataset
    val base = if (living.city(baseId) != null) baseId else "tbilisi"

    // The rows are keyed on the section, the dataset and the resolved base. Living.compare can
    // return null for a city, which drops it, and a non-base city without an index is dropped too.
    // sortedBy places a null key first, so after the filter only a base row with a null index can
    // lead the list.
    val rows = remember(sectionId, living, base) {
        living.cities
            .mapNotNull { living.compare(sectionId, base, it.id) }
            .filter { it.isBase || it.index != null }
            .sortedBy { it.index }
    }
    // A null index, which after the filter only the base can have, counts as 1.0 here. An empty
    // list also gives 1.0.
    val maxIndex = rows.maxOfOrNull { it.index ?: 1.0 } ?: 1.0

    LazyColumn(
        contentPadding = PaddingValues(
            start = CpSpace.l,
            top = CpSpace.l,
            end = CpSpace.l,
            bottom = CpSpace.xxl,
        ),
        verticalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // One card holds every row. LivingComparisonRow receives the sorted rows together with
        // maxIndex, the money formatter and onOpen.
        item {
            CpCard {
                LivingComparisonRow(
                    comparisons = rows,
                    colors = colors,
                    money = money,
                    maxIndex = maxIndex,
                    onOpen = onOpen,
                )
            }
        }
        item {
            Text(
                strings.worldLivingFootnote,
                style = Cp.type.caption,
                color = colors.muted,
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
    }
}

/**
 * Compares the cost of one living section between the base city and [cityId].
 */
@Composable
fun LivingCompareScreen(navController: NavHostController, cityId: String, sectionId: String) {
    val colors = Cp.colors
    val money = LocalMoney.current
    val loaded = rememberWorld()
    // living stays null until the world loads, or when the world has no living data. In that case
    // cmp is null and the title is empty, so only the top bar draws.
    val living = loaded?.first?.living
    // Compare to the base city from the loaded world when the index knows it; otherwise fall back to Tbilisi.
    val baseCityId = loaded?.second
        ?.takeIf { living?.city(it) != null } ?: "tbilisi"
    // The comparison is rebuilt when the city, the dataset, the section or the resolved base
    // changes.
    val cmp = remember(cityId, living, sectionId, baseCityId) {
        living?.compare(sectionId, baseCityId, cityId)
    }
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
            CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription, onClick = { navController.popBackStack() })
            Text(
                sectionTitle,
                modifier = Modifier.semantics { heading() },
                color = colors.ink,
                style = Cp.type.body.copy(fontWeight = FontWeight.Bold),
            )
        }

        // Returning here leaves only the back button and the title on screen. Nothing else is
        // drawn when the comparison is missing or when the city is the base itself.
        if (cmp == null || cmp.isBase) return
        LazyColumn(
            contentPadding = PaddingValues(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(CpSpace.m),
        ) {
            item {
                CpCard { LivingCompareContent(colors, cmp, money) }
            }
            item {
                // A missing rates date reaches dateLabel as an empty string and is shown as is.
                Text(strings.worldLivingCompareFootnote(dateLabel(loaded?.first?.ratesDate.orEmpty())), color = colors.muted, style = Cp.type.caption)
            }
        }
    }
}

/** Turns an ISO or timestamped date into day.month.year. */
private fun dateLabel(raw: String): String {
    // Anything from a T onward is dropped first. A string of the form yyyy-mm-dd then splits into
    // three parts and is rearranged to dd.mm.yyyy, and any other shape is returned unchanged.
    val date = raw.substringBefore('T')
    val parts = date.split("-")
    return if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else raw
}

// Draws one city's comparison row: a country-code badge, the city's name, the basket cost,
// a percentage pill and a bar scaled to the largest index.
@Composable
private fun CityRow(cmp: CityComparison, maxIndex: Double, onClick: () -> Unit) {
	val c = Cp.colors
	val money = LocalMoney.current
	val city = cmp.city
	// The bar colour is ink for the base and good when the city is cheaper. Every other case takes
	// warn, including a percent of exactly 0.
	val color = if (cmp.isBase) c.ink else if (cmp.percent < 0) c.good else c.warn
	// The index is scaled to a basket of 100, so an index of 0.87 gives 87.0, which money.format
	// then renders.
	val basket = 100.0 * cmp.index
	val sub =
		if (cmp.isBase) "${city.country} · ${strings.worldBaseCity}" else "${city.country} · ${strings.worldSameProducts(
			cmp.matched,
		)}"
	// Modifier order matters here. Background and clickable come before padding, so the tint and
	// the ripple cover the whole row. clickable is disabled for the base row, and
	// clearAndSetSemantics replaces the texts' own semantics with the single description built by
	// cityRowSemantics.
	Column(
		Modifier
			.fillMaxWidth()
			.background(if (cmp.isBase) c.lime.copy(alpha = if (c.isDark) .14f else .22f) else Color.Transparent)
			.clickable(enabled = !cmp.isBase, onClick = onClick)
			.clearAndSetSemantics {
				cityRowSemantics(city, sub, money, basket, cmp, onClick, this)
			}
			.padding(horizontal = CpSpace.l, vertical = CpSpace.m),
		verticalArrangement = Arrangement.spacedBy(CpSpace.s),
	) {
		Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CpSpace.m)) {
			// The square badge shows the country code, lime with limeInk text for the base and
			// surface2 with ink text for other cities.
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
			// weight(1f) gives the name column all the remaining width, which pushes the price and
			// pill column to the end of the row.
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
			// Bar width is index divided by maxIndex, so 0.87 against a maximum of 1.20 fills
			// about 72.5% of the track. maxIndex is the largest index in the list, so the widest
			// bar fills the track completely.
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

/** Column header row of the compared product list. */
@Composable
private fun CityCompareHeader(c: CpColors, cmp: CityComparison) {
    // The item column is weighted to fill the row, and the base, city and difference labels follow
    // in fixed widths.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = CpSpace.m, vertical = CpSpace.m), horizontalArrangement = Arrangement.spacedBy(CpSpace.s), verticalAlignment = Alignment.CenterVertically) {
        Text(strings.worldItem, style = Cp.type.caption, color = c.muted, modifier = Modifier.weight(1f))
        Text(cmp.base.label, style = Cp.type.caption, color = c.muted, modifier = Modifier.width(56.dp))
        Text(cmp.city.label, style = Cp.type.caption, color = c.muted, modifier = Modifier.width(56.dp))
        Text(strings.worldDiff, style = Cp.type.caption, color = c.muted, modifier = Modifier.width(52.dp))
    }
}

/** One compared product with its price in the city and in the base city. */
@Composable
private fun ComparedProductRow(p: ComparedProduct, c: CpColors, cmp: CityComparison, money: Money) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clearAndSetSemantics {
                // Screen readers hear one sentence per product: name, city, city price, the diff
                // label and the base price. The children's own semantics are cleared.
                contentDescription =
                    "${p.product.name} ${cmp.city.label} ${money.spoken(p.cityPrice)} ${strings.worldDiff} " + money.spoken(p.basePrice)
            }
            .padding(horizontal = CpSpace.l, vertical = 10.dp)
            .heightIn(min = CpSize.touch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // The fixed "1" is cleared from semantics, so it is not spoken as part of the row.
            Box(modifier = Modifier.size(40.dp).clearAndSetSemantics {}, contentAlignment = Alignment.Center) {
                Text("1", style = Cp.type.body, color = c.ink)
            }
            Spacer(modifier = Modifier.width(CpSpace.m))
            Text(p.product.name, style = Cp.type.body, color = c.ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The city price comes first, right-aligned in the shared column width, and is cut with an
        // ellipsis if it does not fit on one line.
        Text(
            text = money.format(p.cityPrice),
            modifier = Modifier.width(COMPARE_NUM_W),
            color = c.ink,
            style = Cp.type.numeral,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Shows the base price, in muted weight for the base city.
        Text(
            text = money.format(p.basePrice),
            modifier = Modifier.width(COMPARE_NUM_W),
            color = if (cmp.isBase) c.muted else c.ink,
            fontWeight = if (cmp.isBase) FontWeight.Normal else FontWeight.SemiBold,
            style = Cp.type.numeral,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // A divider follows every row, including the last. It is inset from the start and hidden from
    // accessibility.
    Box(modifier = Modifier.fillMaxWidth().padding(start = CpSpace.l).clearAndSetSemantics {}) { RowDivider() }
}

/** Footer below the compared product list. */
@Composable
private fun CityCompareFooter(cmp: CityComparison, loaded: Pair<World, String>?, c: CpColors) {
    // The stores counted in the compared city and the date of the exchange rates.
    val footnote = strings.worldCompareFootnote(cmp.city.stores.joinToString(", "), loaded?.first?.ratesDate.orEmpty())
    // The footnote is centred across the full width, below the last product row.
    Text(footnote, style = Cp.type.caption, color = c.muted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = CpSpace.s))
}

/** The city comparison screen: grocery prices in a city against the base city. */
@Composable
fun CityCompareScreen(navHostController: NavHostController, cityId: String) {
    val c = Cp.colors
    val money = LocalMoney.current
    // Recomputed when the world data loads.
    val loaded = rememberWorld()
    // The comparison is keyed on loaded, so it is rebuilt when the world arrives or the base
    // changes. loaded.second is the base id passed as the first argument of compare.
    val cmp = remember(cityId, loaded) { loaded?.let { it.first.compare(it.second, cityId) } }
    // Products are ordered by the ratio of city price to base price, smallest first. For example,
    // a product at 2.00 here and 4.00 in the base (ratio 0.5) comes before one at 3.00 in both
    // (ratio 1.0).
    val rows = remember(cmp) { cmp?.rows?.sortedBy { it.cityPrice / it.basePrice } ?: emptyList() }
    Column(modifier = Modifier.fillMaxSize().background(c.bg)) {
        Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = CpSpace.xs, vertical = CpSpace.s), verticalAlignment = Alignment.CenterVertically) {
            CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription, { navHostController.popBackStack() })
            Text(strings.worldGroceries, style = Cp.type.body.copy(fontWeight = FontWeight.Bold), color = c.ink, modifier = Modifier.semantics { heading() })
        }
        // The column stops after the top bar when there is no comparison yet or when cityId is the
        // base.
        if (cmp == null || cmp.isBase) return@Column
        LazyColumn(contentPadding = PaddingValues(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl)) {
            item {
                CompareHero(cmp)
            }
            item(key = "header") {
                CityCompareHeader(c, cmp)
            }
            // Lazy item keys must be unique, so each row's product needs a distinct EAN. Each item
            // is drawn by CityCompareRowContent from the whole list and its index.
            items(rows.size, key = { rows[it].product.ean }) { i ->
                CityCompareRowContent(rows, c, cmp, money, i)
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
    // The spoken order mirrors the visual row: name, then subtitle, then basket value, then the
    // comparison sentence.
    semantics.contentDescription = "${city.name}, $sub, ${money.spoken(basket)}, ${spokenComparison(cmp)}"
    // The base city gets no click action.
    if (!cmp.isBase) { semantics.role = Role.Button; semantics.onClick { onClick(); true } }
}

// Draws the comparison hero card for one city pair: the headline, the two city totals and
// the shared-products caption.
@Composable
fun CompareHero(cmp: CityComparison) {
    val c = Cp.colors
    val money = LocalMoney.current
    val base = cmp.base.label
    val other = cmp.city.label
    // Only the magnitude is shown, and the sign becomes the word. A percent of exactly 0 is not
    // below zero, so it takes the dearer word.
    val pct = abs(cmp.percent).toString()
    val word = if (cmp.percent < 0) strings.worldCheaperWord else strings.worldDearerWord
    // The percentage sits in a lime span with a space on each side of the number, so the highlight
    // extends past the digits.
    val headline = buildAnnotatedString {
        append("$other ${strings.worldIs} ")
        withStyle(
            SpanStyle(
                color = limeInk,
                background = c.lime,
            ),
        ) { append(" $pct% ") }
        append(" $word ${strings.worldThan(base)}")
    }


    // mergeDescendants with an explicit description makes the whole card one focus stop. It is
    // spoken as the comparison sentence followed by the matched-products count.
    Column(
        verticalArrangement = Arrangement.spacedBy(CpSpace.m),
        horizontalAlignment = Alignment.Start,
        modifier =Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.primary)
            .semantics(mergeDescendants = true) {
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
                // tnum selects tabular figures, so the two totals use equal-width digits.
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

@Composable
fun WorldHomeCard(onOpen: () -> Unit) {
    val c = Cp.colors
    // Nothing is drawn until data is loaded, and nothing when the base is the only city that
    // passed the filter.
    val (world, baseId) = rememberWorld() ?: return
    val comparisons = remember(world, baseId) { world.comparisons(baseId) }
    // Headline the non-base city whose index is furthest from the base.
    val others = comparisons.filter { !it.isBase }.takeIf { it.isNotEmpty() } ?: return
    // For example, with indices 0.80 and 1.30 the distances from 1.0 are 0.20 and 0.30, so the
    // 1.30 city is featured whether it is dearer or cheaper.
    val featured = others.maxBy { abs(it.index - 1.0) }
    // The base city first, then the others, at most four rows.
    val shown = (comparisons.filter { it.isBase } + others).take(4)
    // shown always holds at least one non-base city, so maxOf never sees an empty list.
    val maxIndex = shown.maxOf { it.index }

    // The whole card is a single button that calls onOpen. Its description is the title followed
    // by the featured city's comparison sentence.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(role = Role.Button, onClick = onOpen)
            .semantics(mergeDescendants = true) {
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
                // worldThanIn receives whether the featured city is cheaper, so the wording
                // follows the sign while the span above shows only the magnitude.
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
                // The else branch also covers 0, so a city whose percent is 0 shows "+0%" in the
                // warn colour.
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

/**
 * This product's price in every other city that has one, on one line:
 * city, then price. Absent when no city other than the current one has it.
 */
@Composable
fun AbroadLine(barcode: String, onOpen: (String) -> Unit) {
    val c = Cp.colors
    val money = LocalMoney.current
    val (world, _) = rememberWorld() ?: return
    val product = world.product(barcode) ?: return
    // here is the app's current city id, and that city is left out so the line lists only other
    // cities.
    val here by AppCity.id.collectAsState()
    val prices = world.cities
        .filter { it.id != here }
        .mapNotNull { city -> product.priceIn(city.id)?.let { city to WorldPrice(it, it, "") } }
    // The line is not drawn when no other city has a price for the product.
    if (prices.isEmpty()) return

    // Cities appear in world.cities order, separated by middle dots, each followed by its
    // formatted price.
    val line = prices.joinToString(" · ") { (city, p) ->
        "${city.label} ${money.format(p.price)}"
    }

    // Tapping opens the first city listed.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(role = Role.Button) { onOpen(prices.first().first.id) }
            .clearAndSetSemantics {
                // clearAndSetSemantics gives the row a single spoken list and repeats the click
                // action, which opens the first city in world.cities order that has a price.
                contentDescription = "${strings.worldAbroad}: " + prices.joinToString(", ") { (city, p) ->
                    "${city.label} ${money.spoken(p.price)}"
                }
                role = Role.Button
                onClick { onOpen(prices.first().first.id); true }
            }
            .padding(horizontal = 14.dp, vertical = CpSpace.m),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Public, null, tint = c.muted)
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("${strings.worldAbroad}: ") }
                append(line)
            },
            modifier = Modifier.weight(1f),
            color = c.ink,
            style = Cp.type.body.copy(fontSize = 14.sp, lineHeight = 19.sp),
        )
    }
}
