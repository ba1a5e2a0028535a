package com.meltarel.checkprice.view

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.logFirebaseEvent
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.ProductViewModel
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.groupSameProducts
import com.meltarel.checkprice.view.basket.ItemslistViewModel
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.delay

/*
 * Product search screen: keeps the search, sort and shop-filter state, runs the
 * search effects and lays out the search bar, the recent and popular queries, the
 * filters and the grouped product list.
 */
@Composable
fun ProductListScreen(
    navHostController: NavHostController,
    textFromKeyboard: String?,
    firebaseAnalytics: FirebaseAnalytics? = null,
    itemslistViewModel: ItemslistViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            LocalContext.current.applicationContext as Application
        )
    )
) {
    val colors = Cp.colors
    val money = LocalMoney.current
    val context = LocalContext.current

    val viewModel: ProductViewModel = viewModel()
    val cardViewModel: ProductCardViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            context.applicationContext as Application
        )
    )
    val basket by itemslistViewModel.itemslistGroupedByShop.collectAsState()
    val result by viewModel.result.collectAsState()
    val popular by viewModel.popular.collectAsState()
    val catalogue by viewModel.catalogue.collectAsState()
    val recentQueries by History.queries.collectAsState()

    // rememberSaveable keeps the query across configuration changes. textFromKeyboard is only the
    // initial value.
    var query by rememberSaveable { mutableStateOf(textFromKeyboard ?: "") }
    var sort by rememberSaveable { mutableStateOf(SortOrder.Lowest) }
    var shopFilter by rememberSaveable { mutableStateOf<String?>(null) }
    var manyShopsOnly by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val listState = rememberLazyListState()
    val trimmed = query.trim()

    //------------ Start search query after 400 ms ------------
    LaunchedEffect(trimmed) {
        // Queries shorter than 3 characters are never searched, recorded or logged. The same
        // threshold below decides which state the screen shows.
        if (trimmed.length >= 3) {
            // Keying the effect on the trimmed text cancels the pending run on every edit, so the
            // search, the history entry and the analytics event only happen once the text has
            // stayed unchanged for 400 ms.
            delay(400L)
            viewModel.searchProducts(trimmed)
            History.addQuery(trimmed)
            firebaseAnalytics.logFirebaseEvent("search_product", mapOf("textFromUser" to trimmed))
        }
    }
    //------------ End search query after 400 ms ------------

    //------------ Move focus on search bar when the query is empty ------------
    LaunchedEffect(Unit) {
        // This runs once, when the screen enters composition. A query restored from saved state,
        // or one passed in from the keyboard, does not take focus.
        if (query.isEmpty()) focusRequester.requestFocus()
    }

    //------------ Hide keyboard while scrolling ------------
    LaunchedEffect(listState.isScrollInProgress) {
        // The effect re-runs whenever scrolling starts or stops, and hides the keyboard only when
        // a scroll begins.
        if (listState.isScrollInProgress) keyboardController?.hide()
    }

    //------------ Take last search results ------------
    val searched = result?.takeIf { it.query == trimmed && trimmed.length >= 3 }

    //------------ Grouping, shops and filtering ------------
    val groupsGrouped = remember(searched) {
        // Grouping is recomputed only when a new matching result arrives.
        searched?.let { groupSameProducts(it.products) } ?: emptyList()
    }
    val shops = remember(groupsGrouped) {
        // The shop list comes from all groups, not the filtered ones, so the shop chips stay
        // available after a filter narrows the list.
        groupsGrouped
            .flatten()
            .map { it.shop_name }
            .distinct()
            .sortedBy { displayShop(it) }
    }
    val shown = remember(groupsGrouped, sort, shopFilter, manyShopsOnly) {
        // A null shop filter matches every product.
        val matchesShopFilter: (Product) -> Boolean = { shopFilter == null || it.shop_name == shopFilter }
        val filteredGrouped = groupsGrouped
            .filter { group ->
                (shopFilter == null || group.any(matchesShopFilter)) &&
                    (!manyShopsOnly || group.size >= 3)
            }
        val sorted = filteredGrouped.map { group ->
            val selectedProduct = group.find { it.shop_name == shopFilter } ?: group.first()
            group to selectedProduct
        }
        if (sort == SortOrder.Lowest) {
            sorted.sortedBy { (_, selectedProduct) -> selectedProduct.price }
        } else {
            // Negating the size sorts groups from most to fewest products. sortedBy is stable, so
            // groups of equal size keep their grouped order.
            sorted.sortedBy { (group, _) -> -group.size }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
    ) {
        //------------ Search bar ------------
        SearchBar(
            query = query,
            onQueryChange = { query = it },
            stopFocus = trimmed.length < 3,
            focusRequester = focusRequester,
            onBack = remember(navHostController) { { navHostController.popBackStack() } },
            onBarcode = remember(navHostController) { { navHostController.navigate("barcodeScannerScreen") } },
            onClear = remember(keyboardController) { { keyboardController?.hide() } },
        )

        //------------ Start state, no results or found products ------------
        when {
            trimmed.length < 3 -> {
                val popularSearches = popular.map {
                    it.label to strings.productsCount(it.count)
                }
                StartState(
                    recentQueries = recentQueries,
                    popularSearches = popularSearches,
                    onQueryClick = { picked ->
                        keyboardController?.hide()
                        query = picked
                    },
                )
            }

            // A result for a different query is either stale or the new search hasn't returned
            // yet. Showing nothing avoids listing the old products under the new text.
            searched == null -> {}

            // An empty group list means the search itself found nothing. An empty list caused only
            // by the filters is handled separately further down.
            groupsGrouped.isEmpty() -> {
                NoResults(
                    query = trimmed,
                    catalogue = catalogue,
                    onBarcode = remember(navHostController) { { navHostController.navigate("barcodeScannerScreen") } },
                    onSearchAgain = {
                        query = ""
                        focusRequester.requestFocus()
                        keyboardController?.show()
                    },
                )
            }

            else -> {
                //------------ Filters (sort type and shops) ------------
                Filters(
                    sort = sort,
                    onSortChange = { sort = it },
                    shops = shops,
                    shopFilter = shopFilter,
                    onShopFilterChange = { shopFilter = it },
                    manyShopsOnly = manyShopsOnly,
                    onManyShopsOnlyChange = { manyShopsOnly = it },
                )

                //------------ Product found count ------------
                val productsCount = buildAnnotatedString {
                    withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.Bold)) {
                        // The count is the number of rows after filtering, not the number of
                        // products found.
                        append(strings.productsFor(shown.size, trimmed))
                    }
                }
                // The polite live region lets accessibility services announce the new count when a
                // search or filter changes it.
                Text(
                    text = productsCount,
                    color = colors.muted,
                    style = Cp.type.bodyS,
                    modifier = Modifier
                        .padding(horizontal = CpSpace.xl, vertical = 6.dp)
                        .semantics { liveRegion = LiveRegionMode.Polite },
                )

                //------------ Product list ------------
                if (shown.isEmpty()) {
                    // The filters hid every group. Resetting clears the shop filter and the size
                    // filter but keeps the sort order.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = CpSpace.xl, vertical = CpSpace.xxl),
                        verticalArrangement = Arrangement.spacedBy(CpSpace.l),
                    ) {
                        Text(
                            text = strings.noFilterMatches,
                            color = colors.muted,
                            style = Cp.type.body,
                        )
                        CpButton(
                            text = strings.resetFilters,
                            onClick = {
                                shopFilter = null
                                manyShopsOnly = false
                            },
                            kind = CpButtonKind.Secondary,
                        )
                    }
                }
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        end = 12.dp, bottom = CpSpace.xxl
                    ),
                ) {
                    // Rows are keyed by the representative product's id, so item state follows the
                    // row when it is re-sorted or filtered. The ids must be distinct across rows,
                    // because LazyColumn rejects duplicate keys.
                    itemsIndexed(
                        shown,
                        key = { _, row -> row.second.id },
                    ) { index, row ->
                        productRowContent(
                            row = row,
                            shown = shown,
                            navHostController = navHostController,
                            cardViewModel = cardViewModel,
                            basket = basket,
                            index = index,
                        )
                    }
                }
            }
        }
    }
    DisplayScreenWithWatermark()
}
