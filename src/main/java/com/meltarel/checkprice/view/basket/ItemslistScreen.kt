package com.meltarel.checkprice.view.basket

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.Branch
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.ShopLink
import com.meltarel.checkprice.model.ShopLinks
import com.meltarel.checkprice.model.StoreLocations
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.model.offersByShop
import com.meltarel.checkprice.model.openTab
import com.meltarel.checkprice.model.planBasket
import com.meltarel.checkprice.model.shopsWithEverything
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.components.NavTab
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.Strings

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
    val money = LocalMoney.current
    val ctx = LocalContext.current
    val items by viewModel.items.collectAsState()
    val откроемДиалогПодтверждения = remember { mutableStateOf(false) }
    val offers = remember { mutableStateOf<Map<Long, List<Product>>>(emptyMap()) }
    // Keyed on the row id and barcode pairs only, so a quantity change does not query the database
    // again. Rows without a real barcode get no entry in the offers map.
    LaunchedEffect(items.map { it.rowId to it.barcode }) {
        val dao = ProductDatabase.getDatabase(ctx).getProductDao()
        offers.value = items
            .filter { it.barcode.isRealBarcode() }
            .associate { it.rowId to dao.getProductsByBarCode(it.barcode).offersByShop() }
    }
    val plans = remember(items, offers.value) { planBasket(items, offers.value) }
    val выбранныйМагазин = rememberSaveable { mutableStateOf<String?>(null) }
    // The saved shop key survives recreation. If it no longer matches any plan, the first plan is
    // used, and the result is null when there are no plans.
    val выбранныйПлан = plans.firstOrNull { it.key == выбранныйМагазин.value } ?: plans.firstOrNull()
    val магазиныСВсем = remember(items, offers.value) { shopsWithEverything(items, offers.value) }
    val scope = rememberCoroutineScope()

    val город by AppCity.id.collectAsState()
    val филиалы = remember { mutableStateOf<Map<String, List<Branch>>>(emptyMap()) }
    UserPlace.init(ctx)
    val места = UserPlace.places.collectAsState()
    val место = места.value[город]
    val gps = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // Координаты: явно выбранное место, иначе позиция с GPS.
    val координаты = место?.let { it.lat to it.lon } ?: gps.value
    val показатьПикер = rememberSaveable { mutableStateOf(false) }
    // Ссылки на магазины текущего города.
    val ссылки = remember { mutableStateOf(emptyMap<String, ShopLink>()) }
    // Shop links are reloaded on every city change.
    LaunchedEffect(город) {
        ссылки.value = ShopLinks.of(ctx, город)
    }
    val ближайшие = remember { mutableStateOf<Map<String, NearestBranch>>(emptyMap()) }
    LaunchedEffect(город) {
        AppCity.init(ctx)
        филиалы.value = StoreLocations.of(ctx, город)
        // Позицию читаем только при уже выданном разрешении, без отказа пользователя
        // и без выбранного места; иначе сбрасываем её.
        val можно = AppCity.hasPermission(ctx) || AppCity.hasPrecise(ctx)
        // The place is read when the effect starts. While a place is chosen, its coordinates are
        // used and the GPS position stays empty.
        gps.value = if (AppCity.declined || !можно || место != null) {
            null
        } else {
            AppCity.position(ctx)?.let { it.latitude to it.longitude }
        }
    }
    // Магазины для карты: выбранный план, магазины всех планов и магазины, где есть всё.
    val плановыеМагазины = plans.flatMap { it.shops }.distinct() + магазиныСВсем.map { it.first }
    // The selected plan's shops come first. distinct keeps the first occurrence, so they stay
    // ahead of the other plan shops.
    val магазиныДляКарты = ((выбранныйПлан?.shops ?: emptyList()) + плановыеМагазины).distinct()
    val показыватьКарту = rememberSaveable { mutableStateOf(false) }

    // Ближайший филиал каждого магазина к текущим координатам.
    LaunchedEffect(координаты, филиалы.value, плановыеМагазины.toSet()) {
        // With no chosen place and no GPS fix, no shop has a nearest branch.
        ближайшие.value = координаты?.let {
            StoreLocations.nearest(
                it.first, it.second, филиалы.value, плановыеМагазины.distinct()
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
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = CpSpace.xl, top = CpSpace.l, end = CpSpace.xl, bottom = CpSpace.s),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        ) {
            Text(
                text = Strings.basketTitle,
                Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.titleL,
            )
            // The header shows the number of rows and the total quantity. For example, rows with
            // quantities 3 and 1 give 2 and 4. The header is hidden when the basket is empty.
            items.takeIf { it.isNotEmpty() }?.let { list ->
                Text(
                    text = Strings.basketCounts(list.size, list.sumOf { it.quantity }),
                    Modifier
                        .padding(bottom = 4.dp)
                        .weight(1f),
                    color = c.muted,
                    style = Cp.type.bodyS,
                )
                // Кнопка «На карте» — только если хоть у одного магазина есть филиалы.
                if (магазиныДляКарты.any { филиалы.value[it]?.isNotEmpty() == true })
                    CpButton(
                        Strings.showOnMap,
                        { показыватьКарту.value = true },
                        kind = CpButtonKind.Secondary,
                        icon = Icons.Outlined.Map,
                        compact = true,
                    )
            }
        }
        // Items with no plan at all still show the empty-basket view.
        if (items.isNotEmpty() && выбранныйПлан != null) {
            LazyColumn(
                contentPadding = PaddingValues(start = CpSpace.l, top = CpSpace.s, end = CpSpace.l, bottom = CpSpace.xxl),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                uiItemBasketList(plans, выбранныйПлан, филиалы, место, показатьПикер, gps, offers, магазиныСВсем, ближайшие, c, выбранныйМагазин, ссылки, navHostController, viewModel, откроемДиалогПодтверждения, this@LazyColumn)
            }
        } else {
            EmptyBasket(onClick = { navHostController.openTab(NavTab.Search) })
        }
    }

    // The dialog closes only after the remove-all call has been made.
    if (откроемДиалогПодтверждения.value) {
        val s = Strings
        com.meltarel.checkprice.view.components.CpDialog(
            title = s.removeAllTitle,
            text = s.removeAllText,
            onConfirm = {
                viewModel.removeAllItems()
                откроемДиалогПодтверждения.value = false
            },
            confirmText = s.removeAll,
            onDismiss = { откроемДиалогПодтверждения.value = false },
            dismissText = s.cancel,
            kind = com.meltarel.checkprice.view.components.CpButtonKind.Danger,
        )
    }

    if (показыватьКарту.value) {
        StoresMap(
            stores = магазиныДляКарты,
            branchesByShop = филиалы.value,
            nearest = ближайшие.value,
            position = координаты,
            onClose = { показатьПикер.value = true },
            onBack = { показыватьКарту.value = false },
        )
    }
    if (показатьПикер.value) {
        PlacePicker(
            city = AppCity.city,
            current = место,
            onPick = { picked ->
                if (picked != null) AppCity.filterByBranch(ctx, город, true)
                UserPlace.set(ctx, город, picked)
                показатьПикер.value = false
            },
            onDismiss = { показатьПикер.value = false },
        )
    }
    DisplayScreenWithWatermark()
}
