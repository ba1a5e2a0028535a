/*
 * Builds the basket screen from the view model's item flow. It looks up each item's offers in the
 * product database by barcode and turns items and offers into purchase plans with planBasket, then
 * lists the chosen plan's items grouped by shop in a lazy column. Location comes from a place
 * saved for the current city or, failing that, a GPS fix, and it feeds a nearest-branch lookup.
 * Plan rows, shop headers and the osmdroid map all show distances from that lookup.
 * ItemslistScreen owns all state as MutableState holders and passes the holders themselves down,
 * so each lazy item reads the current value when it composes. The remove-all dialog, the map and
 * the place picker are composed after the main column, so each covers what was composed before it.
 */
package com.meltarel.checkprice.view.basket

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddLocationAlt
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Directions
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Navigation
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.BasketPlan
import com.meltarel.checkprice.model.Branch
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.NoRouting
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.PlanKind
import com.meltarel.checkprice.model.PlannedItem
import com.meltarel.checkprice.model.RouteLine
import com.meltarel.checkprice.model.ShopLink
import com.meltarel.checkprice.model.ShopLinks
import com.meltarel.checkprice.model.StoreLocations
import com.meltarel.checkprice.model.TravelMode
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.model.offersByShop
import com.meltarel.checkprice.model.openTab
import com.meltarel.checkprice.model.planBasket
import com.meltarel.checkprice.model.shopsWithEverything
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.NavTab
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.components.Pill
import com.meltarel.checkprice.view.components.PillTone
import com.meltarel.checkprice.view.components.ProductPhoto
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * The default view model comes from AndroidViewModelFactory built on the application context, so a
 * caller only has to pass the nav controller.
 */
@Composable
fun ItemslistScreen(
    navHostController: NavHostController,
    firebaseAnalytics: FirebaseAnalytics? = null,
    viewModel: ItemslistViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            LocalContext.current.applicationContext as Application
        )
    )
) {
    val c = Cp.colors
    val ctx = LocalContext.current
    // Each new emission of the basket flow recomposes the screen, and that re-derives plans, shop
    // lists and the map's shop list.
    val items by viewModel.items.collectAsState()
    // Plain remember, unlike the saveable flags below, so an open confirmation does not survive
    // activity recreation.
    val confirmRemoveAll = remember { mutableStateOf(false) }
    // Offer lists keyed by basket rowId; rows without a real barcode get no entry at all.
    val offers = remember { mutableStateOf<Map<Long, List<Product>>>(emptyMap()) }
    // Keyed on (rowId, barcode) pairs rather than the items themselves. A quantity change
    // therefore reuses the loaded offers, and only adding, removing or re-barcoding a row reloads
    // them.
    LaunchedEffect(items.map { it.rowId to it.barcode }) {
        val dao = ProductDatabase.getDatabase(ctx).productDao
        // The whole map is replaced in one assignment. For example, a basket of three rows where
        // one fails isRealBarcode yields a map with two keys.
        offers.value = items
            .filter { isRealBarcode(it.barcode) }
            .associate { it.rowId to offersByShop(dao.getProductsByBarCode(it.barcode)) }
    }
    // Recomputed only when the item list or the offers map instance changes; every offers reload
    // is a new instance, so it always yields fresh plans.
    val plans = remember(items, offers.value) { planBasket(items, offers.value) }
    // Holds only the plan key, not the plan, so it can be saved and is resolved against the
    // current plans on every composition.
    val chosenKey = rememberSaveable { mutableStateOf<String?>(null) }
    // The saved plan key survives recreation. If it no longer matches any plan, the first plan is
    // used, and the result is null when there are no plans.
    val chosenPlan = plans.firstOrNull { it.key == chosenKey.value } ?: plans.firstOrNull()
    // Shops that stock every item, each paired with its total for the whole basket; the summary
    // card and the map read it.
    val everything = remember(items, offers.value) { shopsWithEverything(items, offers.value) }

    // The selected city; the links, branches and nearest-branch effects below all restart when it
    // changes.
    val cityId by AppCity.id.collectAsState()
    val branches = remember { mutableStateOf<Map<String, List<Branch>>>(emptyMap()) }
    // Runs before UserPlace.places is collected on the next line.
    UserPlace.init(ctx)
    val places = UserPlace.places.collectAsState()
    // Places are stored per city, so switching city switches to that city's place, or to none.
    val place = places.value[cityId]
    val gps = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // Координаты: явно выбранное место, иначе позиция с GPS.
    val coordinates = place?.let { it.lat to it.lon } ?: gps.value
    val showPicker = rememberSaveable { mutableStateOf(false) }
    // Ссылки на магазины текущего города.
    val links = remember { mutableStateOf(emptyMap<String, ShopLink>()) }
    // Until ShopLinks.of returns for a new city, the previous city's links stay in the state.
    LaunchedEffect(cityId) {
        links.value = ShopLinks.of(ctx, cityId)
    }
    val nearest = remember { mutableStateOf<Map<String, NearestBranch>>(emptyMap()) }
    // Keyed on whether a place exists, not on the place itself. Moving from one chosen place to
    // another does not rerun this, because the coordinates then come from the place.
    LaunchedEffect(cityId, place == null) {
        // AppCity is initialised before its permission flags and position are read.
        AppCity.init(ctx)
        branches.value = StoreLocations.of(ctx, cityId)
        // Позицию читаем только при уже выданном разрешении, без отказа пользователя
        // и без выбранного места; иначе сбрасываем её.
        val allowed = AppCity.hasPermission(ctx) || AppCity.hasPrecise(ctx)
        // Reruns when a place is chosen or cleared. While a place is chosen, its coordinates are
        // used and the GPS position stays empty.
        gps.value = if (AppCity.declined || !allowed || place != null) {
            null
        } else {
            // A null position from AppCity leaves gps empty, so without a place there are no
            // coordinates and no distances.
            AppCity.position(ctx)?.let { it.latitude to it.longitude }
        }
    }
    // Магазины для карты: выбранный план, магазины всех планов и магазины, где есть всё.
    val planShops = plans.flatMap { it.shops }.distinct() + everything.map { it.first }
    // The chosen plan's shops go first and distinct keeps first occurrences, so the map's
    // previous/next order starts with the shops of the plan in view.
    val mapShops = ((chosenPlan?.shops ?: emptyList()) + planShops).distinct()
    // Saveable, so the full-screen map reopens after recreation.
    val showMap = rememberSaveable { mutableStateOf(false) }

    // Ближайший филиал каждого магазина к текущим координатам.
    LaunchedEffect(coordinates, branches.value, planShops.toSet()) {
        // Without coordinates the map is emptied, and every distance label on the screen
        // disappears with it.
        nearest.value = coordinates?.let {
            StoreLocations.nearest(
                it.first, it.second, branches.value, planShops.distinct()
            )
        } ?: emptyMap()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Title row, aligned on the text baseline side so the smaller count text lines up under
        // the title's bottom.
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = CpSpace.xl, top = CpSpace.l, end = CpSpace.xl, bottom = CpSpace.s),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        ) {
            Text(
                text = strings.basketTitle,
                Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.titleL,
            )
            // Counts shown are rows and total quantity. For example, three rows with quantities 1,
            // 2 and 1 give basketCounts(3, 4).
            items.takeIf { it.isNotEmpty() }?.let { list ->
                Text(
                    text = strings.basketCounts(list.size, list.sumOf { it.quantity }),
                    Modifier
                        .padding(bottom = 4.dp)
                        .weight(1f),
                    color = c.muted,
                    style = Cp.type.bodyS,
                )
                // Кнопка «На карте» — только если хоть у одного магазина есть филиалы.
                if (mapShops.any { branches.value[it]?.isNotEmpty() == true })
                    // Opens the full-screen StoresMap composed at the end of this function.
                    CpButton(
                        strings.showOnMap,
                        { showMap.value = true },
                        kind = CpButtonKind.Secondary,
                        icon = Icons.Outlined.Map,
                        compact = true,
                    )
            }
        }
        // If planBasket returns no plans, the empty-basket view is shown even when items exist.
        if (items.isNotEmpty() && chosenPlan != null) {
            LazyColumn(
                contentPadding = PaddingValues(start = CpSpace.l, top = CpSpace.s, end = CpSpace.l, bottom = CpSpace.xxl),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // State holders rather than values are passed, so each lazy item reads the latest
                // value when it composes.
                buildPlanItems(plans, chosenPlan, branches, place, showPicker, gps, offers, everything, nearest, c, chosenKey, links, navHostController, viewModel, confirmRemoveAll)
            }
        } else {
            // The empty state offers a jump to the search tab.
            EmptyBasket(onSearch = { navHostController.openTab(NavTab.Search) })
        }
    }

    // Confirming deletes everything through the view model and closes the dialog; dismissing only
    // closes it.
    if (confirmRemoveAll.value) {
        val s = strings
        com.meltarel.checkprice.view.components.CpDialog(
            title = s.removeAllTitle,
            text = s.removeAllText,
            onConfirm = {
                viewModel.deleteAllItems()
                confirmRemoveAll.value = false
            },
            confirmText = s.removeAll,
            onDismiss = { confirmRemoveAll.value = false },
            dismissText = s.cancel,
            confirmKind = com.meltarel.checkprice.view.components.CpButtonKind.Danger,
        )
    }

    // StoresMap fills the screen and handles back itself, so while it is shown the list beneath is
    // covered.
    if (showMap.value) {
        StoresMap(
            stores = mapShops,
            branchesByShop = branches.value,
            nearest = nearest.value,
            position = coordinates,
            onPickPlace = { showPicker.value = true },
            onBack = { showMap.value = false },
        )
    }
    // Composed after the map, so a place request made from inside the map opens the picker on top
    // of it.
    if (showPicker.value) {
        // Saving a place makes place non-null, which reruns the location effect above; that clears
        // gps and switches the coordinates to the place.
        PlacePicker(
            city = AppCity.city,
            current = place,
            onPicked = { picked ->
                AppCity.filterByBranch(ctx, cityId, true)
                UserPlace.set(ctx, cityId, picked)
                showPicker.value = false
            },
            onClose = { showPicker.value = false },
        )
    }
    // Drawn last, so the watermark sits above the list and any dialog or map composed before it.
    DisplayScreenWithWatermark()
}

/**
 * The strategy ladder. Each row states the strategy name, how many stops,
 * what it costs, and how much it saves against the most expensive strategy.
 */
@Composable
private fun PlanPicker(
    plans: List<BasketPlan>,
    chosen: BasketPlan,
    nearest: Map<String, NearestBranch>,
    onChoose: (BasketPlan) -> Unit,
) {
    val c = Cp.colors
    val money = LocalMoney.current
    // The most expensive strategy is the anchor every other total is
    // measured against.
    val dearest = plans.maxOf { it.total }
    CpCard(Modifier.selectableGroup()) {
        plans.forEachIndexed { i, plan ->
            if (i > 0) RowDivider()
            // Plans are compared by key, because the plan objects are rebuilt whenever planBasket
            // runs again.
            val on = plan.key == chosen.key
            // For example, with a dearest total of 50.0 a plan at 42.5 gets save 7.5, and the
            // dearest plan itself gets 0.
            val save = dearest - plan.total
            val shopsText = strings.stops(plan.shops.size)
            // The cheapest-overall suffix is added only for split plans; a cheapest one-shop plan
            // shows no suffix.
            val overall = if (plan.cheapest && plan.kind == PlanKind.Split)
                " · ${strings.cheapestOverall}" else ""
            // A single-stop row carries the nearest branch's distance.
            val nearestHere = plan.shops.singleOrNull()?.let { nearest[it] }
            // Multi-shop rows get no distance, because singleOrNull returns null for them.
            val dist = nearestHere?.let { " · ${distanceText(it)}" } ?: ""
            val meta = shopsText + overall + dist
            // A saving of 0.004 or less counts as none. With totals 10.000 and 10.003, both rows
            // get the most-expensive label, and a lone plan gets no badge.
            val badge =
                if (save > 0.004) strings.save(money.format(save))
                else if (plans.size > 1) strings.mostExpensive
                else null
            // The row background marks the chosen plan, and the whole row is the click target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
                    .background(if (on) c.limeBg else Color.Transparent)
                    .selectable(
                        selected = on,
                        role = Role.RadioButton,
                        onClick = remember(onChoose, plan) { { onChoose(plan) } },
                    )
                    // Merged for assistive tech: radio state + strategy name +
                    // stops + total + badge in one traversal stop
                    .clearAndSetSemantics(
                        remember<SemanticsPropertyReceiver.() -> Unit>(save, money, badge, plan, meta, on, onChoose) {
                            {
                                // The spoken badge formats the saving with money.spoken so it
                                // reads as an amount; otherwise the visual badge text is reused.
                                val spokenBadge =
                                    if (save > 0.004) strings.save(money.spoken(save))
                                    else badge
                                // Reads as the plan title, the stops and distance meta, the spoken
                                // total and the badge, each separated by a comma.
                                contentDescription = planTitle(plan) + ", " + meta + ", " +
                                    money.spoken(plan.total) +
                                    (spokenBadge?.let { ", $it" } ?: "")
                                selected = on
                                role = Role.RadioButton
                                // Returning true tells accessibility services the click was
                                // handled.
                                onClick { onChoose(plan); true }
                            }
                        }
                    )
                    .padding(horizontal = 14.dp, vertical = CpSpace.s),
                horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The radio mark carries the selection state by shape+fill.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .border(2.dp, if (on) c.ink else c.muted, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the chosen plan gets the filled inner dot.
                    if (on) {
                        Box(
                            Modifier
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(c.ink)
                        )
                    }
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        planTitle(plan), color = c.ink, style = Cp.type.emphasis,
                    )
                    Text(
                        meta,
                        color = c.muted,
                        style = Cp.type.caption,
                    )
                }
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(
                        money.format(plan.total),
                        color = c.ink,
                        style = Cp.type.numeral,
                    )
                    if (badge != null) {
                        // The cheapest plan with a saving gets the headline tone,
                        // other savings the good tone, the rest stays quiet.
                        val tone = when {
                            // The headline tone needs both the cheapest flag and a real saving, so
                            // a lone cheapest plan with nothing to compare stays quiet.
                            plan.cheapest && save > 0.004 -> PillTone.Lime
                            save > 0.004 -> PillTone.Good
                            else -> PillTone.Quiet
                        }
                        Pill(badge, tone)
                    }
                }
            }
        }
    }
}

/** The distance label of a nearest branch: the real km and the real travel time. */
private fun distanceText(n: NearestBranch): String {
    // Under 1 km: metres, rounded down to 10 m (at least 10 m)
    fun length(km: Double): String =
        if (km < 1.0) {
            // The value is truncated to tens of metres. For example, 0.237 km gives 23 times 10,
            // so 230 m, and 0.004 km gives 0, which is raised to 10 m.
            strings.meters(((100 * km).toInt() * 10).coerceAtLeast(10))
        } else {
            // Locale.ROOT always prints a dot separator and one decimal, so 2.46 km becomes "2.5"
            // whatever the device locale is.
            strings.kilometers(String.format(Locale.ROOT, "%.1f", km))
        }

    val r = n.route
    // Without a route, the straight-line distance is labelled as such.
    if (r == null) return strings.straightLine(length(n.straightKm))
    // Minutes are truncated and floored at one. For example, 89 s gives 1 min and 150 s gives 2
    // min.
    val min = (r.seconds / 60).toInt().coerceAtLeast(1)
    // Route metres are converted to km before formatting. For example, 1530 m becomes 1.53 km,
    // shown as "1.5".
    val km = length(r.meters / 1000)
    // The when is exhaustive over TravelMode, so a new mode will not compile until it gets a label
    // here.
    return when (r.mode) {
        TravelMode.Walk -> strings.walkRoute(min, km)
        TravelMode.Drive -> strings.driveRoute(min, km)
    }
}

/** The branch's name, or its address when it has one. */
private fun branchLabel(b: Branch): String = b.address.ifBlank { b.name }

/**
 * The chosen place's row: text in the page's text colour (for contrast).
 */
@Composable
private fun PlaceRow(
    place: Place?,
    usingGps: Boolean,
    onChange: () -> Unit,
) {
    val c = Cp.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(onClick = onChange)
            .padding(horizontal = CpSpace.l, vertical = CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // The add-location icon appears only when there is neither a chosen place nor a GPS fix.
        Icon(
            if (place == null && !usingGps) Icons.Outlined.AddLocationAlt else Icons.Outlined.Place,
            null,
            tint = c.ink,
        )
        Column(Modifier.weight(1f)) {
            // A chosen place's label wins, then "my location" while GPS is in use, then the prompt
            // to set a place.
            Text(
                place?.label ?: if (usingGps) strings.myLocation else strings.setPlace,
                style = Cp.type.emphasis,
                color = c.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The hint is shown only in the fully unset state, matching the icon and action text.
            if (place == null && !usingGps) {
                Text(strings.setPlaceHint, style = Cp.type.caption, color = c.muted)
            }
        }
        // The action reads "choose" while nothing is set and "change" otherwise; tapping anywhere
        // on the row triggers onChange.
        Text(
            if (place == null && !usingGps) strings.choose else strings.change,
            style = Cp.type.label,
            color = c.ink,
        )
    }
}

// Summary card: the cheapest plan with its total, the shops that stock every
// item, and an optional map credit line. Shows nothing without a cheapest plan.
@Composable
private fun BasketSummary(
    plans: List<BasketPlan>,
    everything: List<Pair<String, Double>>,
    nearest: Map<String, NearestBranch>,
    credit: Boolean,
) {
    val colors = Cp.colors
    val money = LocalMoney.current
    // Returns before composing anything when no plan carries the cheapest flag.
    val cheapest = plans.firstOrNull { it.cheapest } ?: return

    CpCard {
        Column(
            modifier = Modifier.padding(horizontal = CpSpace.l, vertical = CpSpace.m),
            verticalArrangement = Arrangement.spacedBy(CpSpace.xs),
        ) {
            Text(
                strings.cheapestIs(planTitle(cheapest), money.format(cheapest.total)),
                style = Cp.type.rowTitle,
                color = colors.ink,
            )
            // Which shops stock every item, with their totals and distances.
            val coverage = if (everything.isEmpty()) {
                strings.noShopHasEverything
            } else {
                // Entries are joined with commas, each as the shop's display name, its formatted
                // total and, when a nearest branch is known, its distance in brackets.
                strings.hasEverything(
                    everything.joinToString(", ") { (shop, total) ->
                        val nb = nearest[shop]?.let { " (${distanceText(it)})" }.orEmpty()
                        "${displayShop(shop)} ${money.format(total)}$nb"
                    },
                )
            }
            Text(coverage, style = Cp.type.caption, color = colors.muted)
            // Callers pass true once branch data for the city has loaded, so the map credit
            // appears only alongside distance data.
            if (credit) {
                Text(strings.shopMapCredit, style = Cp.type.caption, color = colors.muted)
            }
        }
    }
}

/**
 * Header of one shop group: initial badge, shop name, item count and total,
 * an optional branch line and an optional delivery-service link.
 */
@Composable
private fun ShopHeader(
    shop: String,
    planned: List<PlannedItem>,
    nearest: NearestBranch?,
    branchCount: Int,
    link: ShopLink?,
) {
    val c = Cp.colors
    val context = LocalContext.current
    val money = LocalMoney.current
    val name = displayShop(shop)
    // The badge letter is the first character of the display name, uppercased; an empty name gives
    // an empty badge.
    val initial = name.take(1).uppercase()
    // Count sums quantities rather than rows, and total sums each planned line's total.
    val count = planned.sumOf { it.item.quantity }
    val total = planned.sumOf { it.total }
    // The nearest-branch line needs coordinates. Without them but with branches, the branch count
    // is shown, and otherwise nothing.
    val info = when {
        nearest != null -> strings.nearestBranch(branchLabel(nearest.branch), distanceText(nearest))
        branchCount > 0 -> strings.branchesInCity(branchCount)
        else -> null
    }
    Column {
        Row(
            Modifier.fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp, top = 4.dp, bottom = 2.dp)
                // Single TalkBack stop for the whole header.
                .clearAndSetSemantics {
                    // Replaces the children's semantics with one heading, read as name, item count
                    // and spoken total.
                    shopHeaderSemantics(name, count, money, total, this)
                },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Square ink tile holding the initial in the page background colour.
            Box(
                Modifier.size(30.dp).clip(RoundedCornerShape(CpRadius.chip)).background(c.ink),
                contentAlignment = Alignment.Center,
            ) { Text(initial, color = c.bg, style = Cp.type.label.copy(fontWeight = FontWeight.ExtraBold)) }
            Text(
                name,
                Modifier.weight(1f),
                style = Cp.type.titleS,
                color = c.ink,
            )
            Text(
                strings.itemsCount(count) + " · " + money.format(total),
                style = Cp.type.label,
                color = c.muted,
            )
        }
        if (info != null) {
            // Indented so it starts under the shop name rather than under the badge.
            Text(
                info,
                Modifier.padding(start = 44.dp, end = 4.dp),
                style = Cp.type.caption, color = c.muted, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (link != null) {
            // A service equal to the first literal gets that label, and every other value gets the
            // second label.
            Text(
                strings.openIn(if (link.service == "wolt") "Wolt" else "Glovo") + " ↗",
                Modifier.padding(start = 40.dp, top = 2.dp)
                    .clip(RoundedCornerShape(CpRadius.chip))
                    .clickable { openShopLink(context, link) }
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                style = Cp.type.label, color = c.ink,
            )
        }
    }
}

/**
 * Writes the shop header's merged description and heading flag into the given receiver and returns
 * it through apply.
 */
private fun shopHeaderSemantics(
    name: String,
    count: Int,
    money: Money,
    total: Double,
    sem: SemanticsPropertyReceiver,
) = sem.apply {
    val s = strings
    // For example, it reads "<name>, <item count>, <spoken total>".
    contentDescription = "$name, ${s.itemsCount(count)}, ${money.spoken(total)}"
    heading()
}

private fun openShopLink(context: Context, link: ShopLink) {
    // NEW_TASK lets the activity start even when the context passed in is not an activity.
    val view = Intent(Intent.ACTION_VIEW, Uri.parse(link.url))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // For Glovo links, pin the intent to the default browser (unless the
    // system chooser is what resolves).
    if (link.service == "glovo") {
        // Asks which single activity would open a plain https view intent by default, with
        // MATCH_DEFAULT_ONLY.
        val glovo = context.packageManager
            .resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")), PackageManager.MATCH_DEFAULT_ONLY)
        // A null resolution, or a package named "android", leaves the intent unpinned.
        glovo?.activityInfo?.packageName
            ?.takeIf { it != "android" }
            ?.let { view.setPackage(it) }
    }
    // If the pinned package fails, retry without it.
    runCatching { context.startActivity(view) }.onFailure {
        // The retry clears the package; if it also fails, the failure is swallowed and the tap
        // does nothing.
        runCatching { context.startActivity(view.setPackage(null)) }
    }
}

// A basket line: product image · name (×qty) · line total · remove.
// Tapping opens the detail page; the trailing icon removes from the basket.
@Composable
internal fun BasketRow(
    planned: PlannedItem,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    val c = Cp.colors
    val s = strings
    val money = LocalMoney.current
    val item = planned.item
    // The same display name feeds the visible text, the merged semantics and the delete button's
    // description.
    val name = displayName(item.name)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(start = CpSpace.m, top = CpSpace.xs, end = CpSpace.xs, bottom = CpSpace.xs),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tappable part (image/name/total) opens the detail page; its
        // children's semantics are replaced by a single row label.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(CpRadius.chip))
                .clickable(onClick = onOpen)
                .basketRowSemantics(name, item, money, planned, onOpen),
            horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The photo sits inside the clickable part, so tapping it also opens the detail page.
            ProductPhoto(item.imageUrl, size = 40.dp)

            // Name with the quantity suffix, capped at two lines.
            Text(
                text = name + if (item.quantity > 1) "  × ${item.quantity}" else "",
                modifier = Modifier.weight(1f),
                color = c.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = Cp.type.body.copy(fontSize = 15.sp, lineHeight = 19.sp),
            )

            // The line total.
            Text(
                text = money.format(planned.total),
                color = c.ink,
                style = Cp.type.body.copy(fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum"),
            )
        }
        // The delete button sits outside the clickable inner row, so removing an item never opens
        // its detail page.
        CpIconButton(
            icon = Icons.Outlined.DeleteOutline,
            contentDescription = s.removeItemNamed(name),
            onClick = onRemove,
            tint = c.muted,
        )
    }
}

/**
 * Each accessor below only reads or writes .value on the holder it is given, so reading one during
 * composition subscribes to that state.
 */
private fun itemsOf(itemsDelegate: State<List<BasketItem>>): List<BasketItem> = itemsDelegate.value

private fun confirmRemoveAllOf(confirmRemoveAllDelegate: MutableState<Boolean>): Boolean =
    confirmRemoveAllDelegate.value

private fun setConfirmRemoveAll(confirmRemoveAllDelegate: MutableState<Boolean>, value: Boolean) {
    confirmRemoveAllDelegate.value = value
}

private fun offersOf(offersDelegate: MutableState<Map<Long, List<Product>>>): Map<Long, List<Product>> =
    offersDelegate.value

private fun setOffers(offersDelegate: MutableState<Map<Long, List<Product>>>, value: Map<Long, List<Product>>) {
    offersDelegate.value = value
}

private fun chosenKeyOf(chosenKeyDelegate: MutableState<String>): String = chosenKeyDelegate.value

private fun setChosenKey(chosenKeyDelegate: MutableState<String>, value: String) {
    chosenKeyDelegate.value = value
}

/** The selected city id. */
private fun cityIdOf(cityIdDelegate: State<String>): String = cityIdDelegate.value

private fun branchesOf(branchesDelegate: MutableState<Map<String, List<Branch>>>): Map<String, List<Branch>> =
    branchesDelegate.value

private fun setBranches(branchesDelegate: MutableState<Map<String, List<Branch>>>, value: Map<String, List<Branch>>) {
    branchesDelegate.value = value
}

private fun placesOf(placesDelegate: State<Map<String, Place>>): Map<String, Place> = placesDelegate.value

private fun gpsOf(gpsDelegate: MutableState<Pair<Double, Double>?>): Pair<Double, Double>? = gpsDelegate.value

private fun setGps(gpsDelegate: MutableState<Pair<Double, Double>?>, value: Pair<Double, Double>?) {
    gpsDelegate.value = value
}

private fun showPickerOf(showPickerDelegate: MutableState<Boolean>): Boolean = showPickerDelegate.value

private fun setShowPicker(showPickerDelegate: MutableState<Boolean>, value: Boolean) {
    showPickerDelegate.value = value
}

private fun linksOf(linksDelegate: MutableState<Map<String, ShopLink>>): Map<String, ShopLink> = linksDelegate.value

private fun setLinks(linksDelegate: MutableState<Map<String, ShopLink>>, value: Map<String, ShopLink>) {
    linksDelegate.value = value
}

private fun nearestOf(nearestDelegate: MutableState<Map<String, NearestBranch>>): Map<String, NearestBranch> =
    nearestDelegate.value

private fun setNearest(nearestDelegate: MutableState<Map<String, NearestBranch>>, value: Map<String, NearestBranch>) {
    nearestDelegate.value = value
}

private fun showMapOf(showMapDelegate: MutableState<Boolean>): Boolean = showMapDelegate.value

private fun setShowMap(showMapDelegate: MutableState<Boolean>, value: Boolean) {
    showMapDelegate.value = value
}

/** Fills the list: place, summary, plan choice, the chosen plan's items grouped by shop,
 * and the remove-all action. */
@Suppress("LongParameterList", "CyclomaticComplexMethod")
private fun LazyListScope.buildPlanItems(
    plans: List<BasketPlan>,
    chosen: BasketPlan,
    branchesDelegate: MutableState<Map<String, List<Branch>>>,
    place: Place?,
    showPickerDelegate: MutableState<Boolean>,
    gpsDelegate: MutableState<Pair<Double, Double>?>,
    offersDelegate: MutableState<Map<Long, List<Product>>>,
    everything: List<Pair<String, Double>>,
    nearestDelegate: MutableState<Map<String, NearestBranch>>,
    c: CpColors,
    chosenKeyDelegate: MutableState<String?>,
    linksDelegate: MutableState<Map<String, ShopLink>>,
    navHostController: NavHostController,
    viewModel: ItemslistViewModel,
    confirmRemoveAllDelegate: MutableState<Boolean>,
) {
    // The place row appears only after the city's branches have loaded non-empty. Because the
    // builder reads this state, a later load rebuilds the item list.
    if (branchesOf(branchesDelegate).isNotEmpty()) {
        item(key = "place") { PlaceRowItem(place, showPickerDelegate, gpsDelegate) }
    }
    // The summary waits until at least one item has offers looked up, meaning at least one row
    // with a real barcode.
    if (offersOf(offersDelegate).isNotEmpty()) {
        item(key = "summary") {
            BasketSummaryItem(plans, everything, nearestDelegate, branchesDelegate)
        }
    }

    // A single plan with offers gets the already-cheapest banner instead of the picker.
    if (plans.size == 1 && offersOf(offersDelegate).isNotEmpty()) {
        item(key = "already-cheapest") {
            CheapestBannerItem(chosen, c)
        }
    }

    // Choosing between plans is only offered when there is more than one.
    if (plans.size > 1) {
        item(key = "plans") {
            PlanPickerItem(plans, chosen, chosenKeyDelegate, nearestDelegate)
        }
    }

    // groupBy keeps the order in which each shop first appears in the chosen plan's items.
    val shopGroups: Map<String, List<PlannedItem>> = chosen.items.groupBy { it.shop }
    for ((shopName, itemsOfShop) in shopGroups) {
        // Keys include the plan key, so switching plans gives new keys instead of reusing the old
        // group's item; shop names are unique within a groupBy, so the keys stay distinct.
        item(key = "shop:${chosen.key}:$shopName") {
            shopItem(shopName, itemsOfShop, nearestDelegate, branchesDelegate, linksDelegate, navHostController, viewModel)
        }
    }

    // Always the last item, whatever else is shown.
    item(key = "remove-all") {
        removeAllItem(confirmRemoveAllDelegate)
    }
}

/** One shop group of the chosen plan: its header and its rows in one card. */
@Composable
private fun shopItem(
    shop: String,
    planned: List<PlannedItem>,
    nearestDelegate: MutableState<Map<String, NearestBranch>>,
    branchesDelegate: MutableState<Map<String, List<Branch>>>,
    linksDelegate: MutableState<Map<String, ShopLink>>,
    navHostController: NavHostController,
    viewModel: ItemslistViewModel,
) = CpCard {
    // A shop missing from the branch map counts as zero branches, so its header shows no branch
    // line.
    ShopHeader(shop, planned, nearestOf(nearestDelegate)[shop], branchesOf(branchesDelegate)[shop]?.size ?: 0, linksOf(linksDelegate)[shop])
    BasketRows(planned, navHostController, viewModel)
}

/** The remove-all action; it only opens the confirmation. */
@Composable
private fun removeAllItem(confirmRemoveAllDelegate: MutableState<Boolean>) =
    CpButton(
        strings.removeAll,
        { setConfirmRemoveAll(confirmRemoveAllDelegate, true) },
        Modifier.fillMaxWidth(),
        kind = CpButtonKind.Danger,
        icon = Icons.Outlined.DeleteOutline,
    )

/** Closes the confirmation and deletes every basket item. */
private fun confirmDeleteAll(viewModel: ItemslistViewModel, confirmRemoveAllDelegate: MutableState<Boolean>) {
    // The flag is cleared before the delete call.
    setConfirmRemoveAll(confirmRemoveAllDelegate, false)
    viewModel.deleteAllItems()
}

/** Stores [place] for the selected city and closes the picker. */
private fun onPlacePicked(context: Context, cityIdDelegate: State<String>, showPickerDelegate: MutableState<Boolean>, place: Place) {
    // The city id is read from its state at the moment of the call, so the place is stored under
    // the current city.
    UserPlace.set(context, cityIdOf(cityIdDelegate), place)
    setShowPicker(showPickerDelegate, false)
}

/**
 * Turns a plan's kind and shops into its row title; the summary and the picker both use it.
 */
private fun planTitle(plan: BasketPlan): String = when (plan.kind) {
    PlanKind.AsAdded -> strings.planAsAdded
    // A one-shop plan is named after its first shop.
    PlanKind.OneShop -> strings.planAllAt(displayShop(plan.shops.first()))
    // Exactly two shops are named as "A + B"; three or more give only a count. For example, [X, Y,
    // Z] gives planSplitMany(3).
    PlanKind.Split -> if (plan.shops.size == 2)
        strings.planSplit(plan.shops.joinToString(" + ") { displayShop(it) })
    else
        strings.planSplitMany(plan.shops.size)
}

/**
 * Merged accessibility semantics for [BasketRow]: the row is read as one element with the
 * product name, the quantity when above one, and the spoken line total, and acts as a button
 * that opens the item.
 */
private fun Modifier.basketRowSemantics(
    name: String,
    item: BasketItem,
    money: Money,
    planned: PlannedItem,
    onOpen: () -> Unit,
): Modifier =
    clearAndSetSemantics {
        // The quantity is spoken only above one. For example, a quantity of 3 reads "<name>, 3
        // pieces, <spoken total>".
        val qty = if (item.quantity > 1) ", ${item.quantity} pieces" else ""
        contentDescription = "$name$qty, ${money.spoken(planned.total)}"
        role = Role.Button
        // Returning true marks the accessibility click as handled after onOpen runs.
        onClick {
            onOpen()
            true
        }
    }

@Composable
private fun EmptyBasket(onSearch: () -> Unit) {
    val c = Cp.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = CpSpace.xxl, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(CpSpace.l),
        horizontalAlignment = Alignment.Start,
    ) {
        // Icon tile with the shopping bag centred in a rounded square.
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ShoppingBag,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = c.ink,
            )
        }
        Text(strings.emptyItemslist, style = Cp.type.title, color = c.ink)
        Text(strings.emptyBasketHint, style = Cp.type.body, color = c.muted)
        // Full-width call to action; onSearch is how the caller switches tab.
        CpButton(
            text = strings.findProducts,
            onClick = onSearch,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Outlined.Search,
        )
    }
}

/** Plain (non-lazy) item rows, separated by dividers. */
@Composable
internal fun BasketRows(
    planned: List<com.meltarel.checkprice.model.PlannedItem>,
    navHostController: NavHostController,
    viewModel: ItemslistViewModel,
) {
    // Dividers go only between rows, inset to the row padding, so a single row has none.
    planned.forEachIndexed { i, pl ->
        if (i > 0) RowDivider(Modifier.padding(horizontal = CpSpace.m))
        // Opening navigates to "productCardScreen/" plus the product id, and removing hands the
        // view model the underlying basket item, not the planned wrapper.
        BasketRow(
            planned = pl,
            onOpen = { navHostController.navigate("productCardScreen/" + pl.productId) },
            onRemove = { viewModel.removeItem(pl.item) },
        )
    }
}

/** Basket summary item. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.BasketSummaryItem(
    plans: List<com.meltarel.checkprice.model.BasketPlan>,
    everything: List<Pair<String, Double>>,
    nearest: androidx.compose.runtime.MutableState<Map<String, com.meltarel.checkprice.model.NearestBranch>>,
    branches: androidx.compose.runtime.MutableState<Map<String, List<com.meltarel.checkprice.model.Branch>>>,
) {
    // The credit flag is true once any branches are loaded for the city.
    BasketSummary(plans, everything, nearest.value, branches.value.isNotEmpty())
}

/** Callout telling that the chosen plan is already the cheapest. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.CheapestBannerItem(
    chosen: com.meltarel.checkprice.model.BasketPlan,
    c: com.meltarel.checkprice.view.ui.theme.CpColors,
) {
    // The wording depends only on whether the chosen plan uses one shop.
    Text(
        if (chosen.shops.size == 1) strings.alreadyCheapestOneShop else strings.alreadyCheapest,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.lime)
            .padding(horizontal = CpSpace.l, vertical = 14.dp),
        color = limeInk,
        style = Cp.type.body.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp),
    )
}

/** Current-place row item; tapping it opens the place picker. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.PlaceRowItem(
    place: com.meltarel.checkprice.model.Place?,
    showPicker: androidx.compose.runtime.MutableState<Boolean>,
    gps: androidx.compose.runtime.MutableState<Pair<Double, Double>?>,
) {
    // GPS counts as in use only when no place is chosen and a fix exists, so a chosen place always
    // wins.
    PlaceRow(place, usingGps = place == null && gps.value != null, onChange = { showPicker.value = true })
}

/** “Cheapest way to buy” plan picker item. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.PlanPickerItem(
    plans: List<com.meltarel.checkprice.model.BasketPlan>,
    chosen: com.meltarel.checkprice.model.BasketPlan,
    chosenKey: androidx.compose.runtime.MutableState<String?>,
    nearest: androidx.compose.runtime.MutableState<Map<String, com.meltarel.checkprice.model.NearestBranch>>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
        // Overline heading aligned with the card's inner content.
        Overline(strings.cheapestWay, Modifier.padding(start = 4.dp))
        // Only the key is stored; ItemslistScreen resolves it back to a plan on the next
        // composition.
        PlanPicker(plans, chosen, nearest.value, onChoose = { chosenKey.value = it.key })
    }
}

/**
 * The cleanup DisposableEffect returns for the map: it unhooks the lifecycle observer and shuts
 * the map view down.
 */
private class MapViewDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val view: MapView
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so no later lifecycle event can resume the map after it
        // is detached.
        lifecycle.removeObserver(observer)
        view.onPause()
        view.onDetach()
    }
}

/**
 * The shops' branches on an osmdroid map: every branch of each shop, its nearest branch drawn
 * last (on top), your position, and a card for the chosen shop with the nearest branch, the route
 * to it (through [NoRouting]) and a hand-off to a navigator app. Previous/next and the tour step
 * through the shops; [onPickPlace] asks for a start place.
 */
@Composable
fun StoresMap(
    stores: List<String>,
    branchesByShop: Map<String, List<Branch>>,
    nearest: Map<String, NearestBranch>,
    position: Pair<Double, Double>?,
    onPickPlace: () -> Unit,
    onBack: () -> Unit,
) {
    val c = Cp.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Back closes the map instead of leaving the basket screen.
    BackHandler(onBack = onBack)
    // Only shops with known branches are on the map.
    val shops = stores.filter { branchesByShop[it]?.isNotEmpty() == true }
    // Index into shops, not a shop name; it is null until a marker is tapped or the shop is
    // stepped.
    var chosen by remember { mutableStateOf<Int?>(null) }
    var touring by remember { mutableStateOf(false) }
    // getOrNull keeps a stale index from crashing if the shop list shrinks.
    val shop = chosen?.let { shops.getOrNull(it) }
    // The chosen shop's nearest branch; without a position, its first branch.
    val branch = shop?.let { nearest[it]?.branch ?: branchesByShop.getValue(it).first() }
    // The route state and its two flags are keyed on shop and position, so choosing another shop
    // or moving resets them.
    var line by remember(shop, position) { mutableStateOf<RouteLine?>(null) }
    var routing by remember(shop, position) { mutableStateOf(false) }
    var noRoute by remember(shop, position) { mutableStateOf(false) }
    fun step(by: Int) {
        // Steps wrap around. With three shops and nothing chosen, +1 gives (-1+1+3)%3 = 0 and -1
        // gives (0-1+3)%3 = 2; from 2, +1 wraps to 0. The controls that call it appear only when
        // shops is non-empty.
        chosen = ((chosen ?: if (by > 0) -1 else 0) + by + shops.size) % shops.size
    }

    // Created once per composition with zoom 13, centred on the position or the city. Later
    // position changes move the camera only through the branch animation below.
    val map = remember {
        MapView(ctx).apply {
            setMultiTouchControls(true)
            controller.setZoom(13.0)
            controller.setCenter(position?.let { GeoPoint(it.first, it.second) } ?: GeoPoint(AppCity.city.lat, AppCity.city.lon))
        }
    }
    // Forwards resume and pause to the map. An observer added to an already resumed lifecycle
    // receives the catch-up events, so the map is resumed right away.
    DisposableEffect(lifecycle, map) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) map.onResume()
            if (event == Lifecycle.Event.ON_PAUSE) map.onPause()
        }
        lifecycle.addObserver(observer)
        MapViewDisposable(lifecycle, observer, map)
    }
    // The overlays are drawn again when the shops, the position or the route change.
    LaunchedEffect(shops, nearest, position, line) {
        // Every overlay, including the route line and the position marker, is rebuilt from
        // scratch.
        map.overlays.clear()
        // The route line is added first, so every marker draws above it.
        line?.let { l -> map.overlays.add(Polyline(map).apply { setPoints(l.points.map { GeoPoint(it.first, it.second) }) }) }
        shops.forEachIndexed { i, s ->
            val near = nearest[s]?.branch?.id
            // Branches are ordered with BranchNearComparator using the nearest branch's id;
            // overlays added later draw on top.
            branchesByShop.getValue(s).sortedWith(BranchNearComparator(near)).forEach { b ->
                map.overlays.add(Marker(map).apply {
                    setPosition(GeoPoint(b.lat, b.lon))
                    title = displayShop(s)
                    snippet = branchLabel(b)
                    // Branches other than the nearest one are drawn faint.
                    alpha = if (near == null || b.id == near) 1f else 0.5f
                    // Tapping any branch marker selects its shop's index, and returning true
                    // consumes the tap.
                    setOnMarkerClickListener { _, _ -> chosen = i; true }
                })
            }
        }
        // The position marker is added last, so it sits above the branch markers.
        position?.let { p ->
            map.overlays.add(Marker(map).apply { setPosition(GeoPoint(p.first, p.second)); title = strings.youAreHere })
        }
        // Overlay list changes are not drawn until the view is invalidated.
        map.invalidate()
    }
    // The camera follows the chosen shop's branch each time that branch changes.
    LaunchedEffect(branch) { branch?.let { map.controller.animateTo(GeoPoint(it.lat, it.lon)) } }
    // The tour moves to the next shop every few seconds until paused.
    LaunchedEffect(touring) {
        // Turning touring off changes the effect key, which cancels this coroutine even mid-delay.
        while (touring) {
            step(1)
            // Each tour step lasts 4000 ms.
            delay(4_000)
        }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        // With no mappable shops, only the message and the back button are shown, and the map view
        // is never attached.
        if (shops.isEmpty()) {
            Text(
                strings.noShopsOnMap,
                Modifier.align(Alignment.Center).padding(CpSpace.xxl),
                color = c.muted,
                style = Cp.type.body,
            )
        } else {
            // The factory returns the remembered instance, so recomposition never creates a second
            // MapView.
            AndroidView(factory = { map }, modifier = Modifier.fillMaxSize())
        }
        MapBackButton(onBack)
        if (shops.isNotEmpty()) Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(CpSpace.m),
            verticalArrangement = Arrangement.spacedBy(CpSpace.s),
        ) {
            // Attribution for map tiles and shop data, on a semi-opaque pill so it stays readable
            // over the map.
            Text(
                strings.mapCredit + " · " + strings.shopMapCredit,
                Modifier
                    .clip(RoundedCornerShape(CpRadius.bar))
                    .background(c.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = c.muted,
                style = Cp.type.caption,
            )
            CpCard {
                Column(
                    Modifier.padding(CpSpace.l),
                    verticalArrangement = Arrangement.spacedBy(CpSpace.s),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            shop?.let { displayShop(it) } ?: strings.tapShopOnMap,
                            Modifier.weight(1f),
                            color = c.ink,
                            style = if (shop != null) Cp.type.titleS else Cp.type.bodyS,
                        )
                        // Manual stepping stops the tour first, so the two never race.
                        CpIconButton(Icons.Outlined.ChevronLeft, strings.previousShop, { touring = false; step(-1) })
                        CpIconButton(
                            if (touring) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                            if (touring) strings.pauseTour else strings.playTour,
                            { touring = !touring },
                        )
                        CpIconButton(Icons.Outlined.ChevronRight, strings.nextShop, { touring = false; step(1) })
                    }
                    // Branch details and route actions need a chosen shop.
                    if (shop != null && branch != null) {
                        Text(
                            nearest[shop]?.let { strings.nearestBranch(branchLabel(it.branch), distanceText(it)) }
                                ?: branchLabel(branch),
                            color = c.muted,
                            style = Cp.type.caption,
                        )
                        // The route needs a start: your location or a chosen place.
                        val routeText = when {
                            // Without a start point, the text asks for a place when location
                            // permission is already granted and for location otherwise.
                            position == null ->
                                if (AppCity.hasPermission(ctx)) strings.routeNeedsPlace else strings.routeNeedsLocation
                            routing -> strings.routing
                            noRoute -> strings.noRouteFound
                            else -> line?.route?.let { r ->
                                strings.minutesShort((r.seconds / 60).toInt().coerceAtLeast(1)) + " · " +
                                    strings.kilometers(String.format(Locale.ROOT, "%.1f", r.meters / 1000))
                            }
                        }
                        // Before any route request there is no line, so routeText is null and no
                        // route text is shown.
                        if (routeText != null) {
                            // Clickable only while there is no start point, and then it opens the
                            // place picker.
                            Text(
                                routeText,
                                Modifier.clickable(enabled = position == null, onClick = onPickPlace),
                                color = c.ink,
                                style = Cp.type.bodyS,
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(CpSpace.s)) {
                            CpButton(
                                strings.showRoute,
                                {
                                    // Without a position, the button opens the place picker
                                    // instead of routing.
                                    val from = position ?: return@CpButton onPickPlace()
                                    // Runs in the composition's scope, so leaving the map cancels
                                    // a pending route request.
                                    scope.launch {
                                        // The flag disables this button and shows the routing text
                                        // until the request returns.
                                        routing = true
                                        // One branch is requested, so first() is that branch's
                                        // result; a null result means no route was found.
                                        val r = NoRouting.routes(from.first, from.second, listOf(branch), TravelMode.Walk).first()
                                        routing = false
                                        noRoute = r == null
                                        // The line is built from the route plus the start and
                                        // branch coordinates, and the overlay effect redraws
                                        // because line is one of its keys.
                                        line = r?.let { RouteLine(it, listOf(from, branch.lat to branch.lon)) }
                                    }
                                },
                                kind = CpButtonKind.Secondary,
                                icon = Icons.Outlined.Directions,
                                enabled = !routing,
                                compact = true,
                            )
                            // Hands off the same branch shown in the card, labelled with the
                            // shop's display name.
                            CpButton(
                                strings.openInNavigator,
                                { openNavigator(ctx, branch, displayShop(shop)) },
                                kind = CpButtonKind.Secondary,
                                icon = Icons.Outlined.Navigation,
                                compact = true,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Hands the branch to a navigator app as a geo: link. */
private fun openNavigator(context: Context, b: Branch, label: String) {
    // The label is URL-encoded, so spaces or brackets in a shop name cannot break the geo query.
    // For example, "My Shop" becomes "My%20Shop".
    val geo = Uri.parse("geo:${b.lat},${b.lon}?q=${b.lat},${b.lon}(${Uri.encode(label)})")
    // A tap with no navigator app installed does nothing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, geo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
