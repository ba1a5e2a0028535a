package com.meltarel.checkprice.model

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.loadedCity
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.update.UpdatePrompt
import com.meltarel.checkprice.view.CameraScreen
import com.meltarel.checkprice.view.CityCompareScreen
import com.meltarel.checkprice.view.CityPanelSheet
import com.meltarel.checkprice.view.CityQuestions
import com.meltarel.checkprice.view.HomeScreen
import com.meltarel.checkprice.view.LivingCompareScreen
import com.meltarel.checkprice.view.LoadingScreen
import com.meltarel.checkprice.view.ProductListScreen
import com.meltarel.checkprice.view.SettingsScreen
import com.meltarel.checkprice.view.WorldScreen
import com.meltarel.checkprice.view.basket.ItemslistScreen
import com.meltarel.checkprice.view.basket.ItemslistViewModel
import com.meltarel.checkprice.view.components.BottomNav
import com.meltarel.checkprice.view.components.NavTab
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.LanguageSetting

/** Which root tab (if any) is on screen — null for full-screen pushes (camera, product, city pages). */
private fun tabOf(route: String?): NavTab? = when {
    route == "home" -> NavTab.Home
    // Matched by prefix so both "productListScreen" and "productListScreen/{textFromKeyboard}"
    // count as the Search tab; an exact match would drop the bar after a keyboard search.
    route?.startsWith("productListScreen") == true -> NavTab.Search
    route == "itemslist" -> NavTab.Basket
    route == "world" -> NavTab.World
    else -> null
}

/** Tab switch: pop back to home, saving and restoring each tab's state. */
fun NavHostController.openTab(tab: NavTab) {
    // Every tab except Scan maps to a root route; Scan returns early after pushing the camera, so
    // it never enters the tab back stack logic.
    val route = when (tab) {
        NavTab.Home -> "home"
        NavTab.Search -> "productListScreen"
        NavTab.Basket -> "itemslist"
        NavTab.World -> "world"
        // Scan is not a tab screen — push the camera on top.
        NavTab.Scan -> { navigate("barcodeScannerScreen"); return }
    }
    navigate(route) {
        // Popping to "home" keeps the back stack at most home plus one tab, so back from any tab
        // returns to home and then closes the app.
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

@Composable
fun App(
    activity: ComponentActivity,
    firebaseAnalytics: FirebaseAnalytics
) {
    val navController = rememberNavController()
    val mainViewModel: MainViewModel = viewModel()

    val isFirstLoading = mainViewModel.isFirstLoading.observeAsState(initial = true)

    // Initialize the catalogue caches, the per-city user inputs and the saved currency pick.
    val ctx = LocalContext.current
    // A catalogue stored by an earlier start opens "home" directly; read once per App.
    val catalogueLoaded = remember { loadedCity(ctx) != null }
    // Runs once per composition of App; each init receives the current context.
    LaunchedEffect(Unit) {
        History.init(ctx)
        CurrentShop.init(ctx)
        WorldBase.init(ctx)
        CurrencySetting.init(ctx)
        AppCity.init(ctx)
    }

    // Built with the application-scoped factory so the basket model gets the Application it needs.
    val itemslistViewModel: ItemslistViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(ctx.applicationContext as Application)
    )
    val basket by itemslistViewModel.itemslistGroupedByShop.collectAsState()
    val world by WorldRepository.world.collectAsState()
    // Load the world data once the UI is up.
    LaunchedEffect(Unit) { WorldRepository.load(ctx) }
    val cityId by AppCity.id.collectAsState()
    // The loaded catalogue is tied to city and language — switching either reloads it.
    val lang = LanguageSetting.code
    LaunchedEffect(cityId, lang) {
        // The stored key is "city|lang"; any mismatch, including a first run with nothing stored,
        // repopulates the catalogue. Example: switching from city 12 in "en" to "de" turns the key
        // "12|en" into "12|de" and reloads. Without internet the load fails and the old catalogue stays.
        if (loadedCity(ctx) != "$cityId|$lang") runCatching { prePopulateDbVersion(ctx) }
    }

    // Bottom-nav shell: a tab bar shows ONLY on the roots; full-screen pushes
    // (camera, product) drop it and take the whole width.
    val backEntry by navController.currentBackStackEntryAsState()
    // Recomputed on every back stack change; null hides the bottom bar and the city questions.
    val tab = tabOf(backEntry?.destination?.route)

    // Money formatting for the selected currency, rebuilt when the currency or the rates change.
    val currencyCode by CurrencySetting.code.collectAsState()
    // Keyed on both the code and the world snapshot, so a rates refresh rebuilds the formatter
    // even when the currency stays the same. With no world data yet, an empty rate map is passed.
    val money = remember(currencyCode, world) {
        CurrencySetting.money(currencyCode, world?.rates ?: emptyMap())
    }
    CompositionLocalProvider(
        LocalMoney provides money,
    ) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Cp.colors.bg)
    ) {
        // The navigation content takes all the space left above the bottom bar.
        Box(Modifier.weight(1f)) {
            NavHost(
                navController,
                startDestination = if (isFirstLoading.value && !catalogueLoaded) "firstScreen" else "home",
            ) {
                composable("home") { HomeScreen(navController, firebaseAnalytics) }

                composable("firstScreen") {
                    LoadingScreen(navController, firebaseAnalytics, mainViewModel)
                }

                composable("barcodeScannerScreen") {
                    CameraScreen(navController, firebaseAnalytics)
                }

                composable(
                    "productListScreen/{textFromKeyboard}",
                    listOf(navArgument("textFromKeyboard") { defaultValue = "" })
                ) { backStackEntry ->
                    ProductListScreen(
                        navController,
                        backStackEntry.arguments?.getString("textFromKeyboard"),
                        firebaseAnalytics,
                    )
                }

                // Root-tab entry without a search text.
                composable("productListScreen") {
                    ProductListScreen(navController, "", firebaseAnalytics)
                }

                composable("settings") {
                    SettingsScreen(navController)
                }

                // The optional section picks which comparison the city screen opens on.
                composable("world") { WorldScreen(navController) }
                // Only "section" is declared; "city" is read as a plain string and becomes "" when
                // absent.
                composable(
                    "world/{city}?section={section}",
                    listOf(
                        navArgument("section") { defaultValue = "groceries" },
                    ),
                ) { backStackEntry ->
                    val city = backStackEntry.arguments?.getString("city") ?: ""
                    // Any section other than "groceries" goes to the living-cost comparison, with
                    // the raw section string passed through.
                    when (val section = backStackEntry.arguments?.getString("section") ?: "groceries") {
                        "groceries" -> CityCompareScreen(navController, city)
                        else -> LivingCompareScreen(navController, city, section)
                    }
                }

                composable("itemslist") {
                    ItemslistScreen(navController, firebaseAnalytics)
                }

                composable(
                    "productCardScreen/{productid}?scanned={scanned}",
                    listOf(
                        navArgument("productid") { type = NavType.IntType },
                        // Optional flag: the product was opened from a fresh scan.
                        navArgument("scanned") { type = NavType.BoolType; defaultValue = false },
                    )
                ) { backStackEntry ->
                    backStackEntry.arguments?.let {
                        // Nothing is drawn when the entry carries no arguments bundle.
                        ProductScreenById(
                            navController,
                            it.getInt("productid"),
                            firebaseAnalytics,
                            it.getBoolean("scanned")
                        )
                    }
                }
            }
        }

        // The bar is shown ONLY on the tab roots; when hidden it reserves no
        // space, so the content takes the full screen.
        if (tab != null) {
            BottomNav(
                selected = tab,
                onSelect = { navController.openTab(it) },
                // Total number of items in the basket across all shops.
                basketCount = basket.values.sumOf { it.size },
                // The World tab shows when the world data lists any cities abroad.
                showWorld = (world?.abroad?.size ?: 0) > 0,
            )
        }
    }
    // City panel sheet above the content
    CityPanelSheet()
    // City questions — roots only
    if (tab != null) CityQuestions()
    } // CompositionLocalProvider (LocalMoney)

    // In-app update prompt on top of whatever screen is up.
    UpdatePrompt()

    // Back button: pop the nav stack; only when there's nothing left to pop
    // close the app.
    BackHandler(enabled = true) {
        // popBackStack returns false when nothing is left to pop; only then is the activity
        // finished, so back from the start destination exits instead of doing nothing.
        if (!navController.popBackStack()) activity.finish()
    }
}
