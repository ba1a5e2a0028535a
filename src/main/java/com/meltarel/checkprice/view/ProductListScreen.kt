/*
 * Builds the product search screen in Compose: the query text, seeded from textFromKeyboard, lives
 * in saveable state, and a debounced effect sends it to ProductViewModel once its trimmed form has
 * at least 3 characters, then records it in History and logs an analytics event. A result is used
 * only while its query equals the current trimmed text. It is grouped into lists of offers for the
 * same product, filtered by shop and by the "many shops" toggle, sorted, and drawn as stacked rows
 * that look like one card. Short text shows recent and popular queries instead, and a search with
 * no groups shows tips with scan and clear buttons. Row taps navigate to the product card, and an
 * accessibility action adds or removes the offer through ProductCardViewModel.
 */
package com.meltarel.checkprice.view

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.logFirebaseEvent
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.PopularSearch
import com.meltarel.checkprice.model.ProductViewModel
import com.meltarel.checkprice.model.SearchResult
import com.meltarel.checkprice.model.displayDate
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.groupSameProducts
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.view.basket.ItemslistViewModel
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.components.CpChip
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.components.ProductRow
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.delay

// State readers and writers used by the product list screen, plus two handlers for search-bar actions.
private fun basketOf(basket: State<Map<String, List<BasketItem>>>) = basket.value
private fun resultOf(result: State<SearchResult>) = result.value
private fun popularOf(popular: State<List<PopularSearch>>) = popular.value
private fun catalogueOf(catalogue: State<Pair<Int, Int>>) = catalogue.value
private fun recentQueriesOf(recentQueries: State<List<String>>) = recentQueries.value
private fun queryOf(query: MutableState<String>) = query.value
/**
 * Writing here recomposes every reader of the state; in ProductListScreen this is the same holder
 * the query delegate uses, so a new trimmed value restarts the debounce effect.
 */
private fun setQuery(query: MutableState<String>, value: String) {
    query.value = value
}
private fun sortOf(sort: MutableState<SortOrder>) = sort.value
private fun setSort(sort: MutableState<SortOrder>, value: SortOrder) {
    sort.value = value
}
private fun shopFilterOf(shopFilter: MutableState<String>) = shopFilter.value
private fun setShopFilter(shopFilter: MutableState<String>, value: String) {
    shopFilter.value = value
}
private fun manyShopsOnlyOf(manyShopsOnly: MutableState<Boolean>) = manyShopsOnly.value
private fun setManyShopsOnly(manyShopsOnly: MutableState<Boolean>, value: Boolean) {
    manyShopsOnly.value = value
}

/**
 * picked is a label from StartState, either a recent query or a popular label; only a popular
 * label with a matching entry is swapped for its stored query, so recent strings go in unchanged.
 */
private fun onPopularPicked(
    keyboard: SoftwareKeyboardController?,
    popular: State<List<PopularSearch>>,
    query: MutableState<String>,
    picked: String,
) {
    // Use the popular search's stored query when the label matches, else the label itself
    setQuery(query, popularOf(popular)
        .find { it.label == picked }?.query ?: picked)
    // No search call is made here; the debounce effect keyed on the trimmed query starts it once
    // the state changes.
    keyboard?.hide()
}

private fun onClearSearch(
    viewModel: ProductViewModel,
    focusRequester: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    query: MutableState<String>,
) {
    // Emptying the query drops the trimmed length below 3, so the screen goes back to its start
    // state; clear() is also called on the view model and the keyboard is reopened for typing.
    setQuery(query, "")
    viewModel.clear()
    focusRequester.requestFocus()
    keyboard?.show()
}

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
    val context = LocalContext.current

    // Default factory, scoped to the nearest ViewModelStoreOwner; ProductCardViewModel is built
    // through the Android factory with the application.
    val viewModel: ProductViewModel = viewModel()
    val cardViewModel: ProductCardViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            context.applicationContext as Application
        )
    )
    // Basket entries keyed by shop name; each row checks its own shop's list to decide whether it
    // shows as already in the list.
    val basket by itemslistViewModel.itemslistGroupedByShop.collectAsState()
    val result by viewModel.result.collectAsState()
    // The State holder is kept as well as the delegated value because onPopularPicked takes the
    // holder and reads the list when the pick happens.
    val popularState = viewModel.popular.collectAsState()
    val popular by popularState
    val catalogue by viewModel.catalogue.collectAsState()
    // Recent queries come from History, which the search effect below feeds through addQuery.
    val recentQueries by History.queries.collectAsState()

    // rememberSaveable keeps typed text across configuration changes; textFromKeyboard only seeds
    // the first composition, and a restored value wins over it.
    val queryState = rememberSaveable { mutableStateOf(textFromKeyboard ?: "") }
    var query by queryState
    var sort by rememberSaveable { mutableStateOf(SortOrder.Lowest) }
    // null means all shops; Filters works with an empty string for that case, and its callback
    // converts it back to null.
    var shopFilter by rememberSaveable { mutableStateOf<String?>(null) }
    var manyShopsOnly by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val listState = rememberLazyListState()
    // The trimmed text drives the debounce key, the 3-character threshold and the match against
    // the last result, so whitespace alone never starts a new search.
    val trimmed = query.trim()

    //------------ Start search query after 400 ms ------------
    LaunchedEffect(trimmed) {
        // Below 3 characters nothing is searched; any older result stays in the view model but is
        // hidden because searched also needs 3 or more characters.
        if (trimmed.length >= 3) {
            delay(400L)
            viewModel.searchProducts(trimmed)
            // History and analytics run only after the delay survived, so half-typed text that was
            // quickly replaced is never recorded.
            History.addQuery(trimmed)
            logFirebaseEvent(firebaseAnalytics, "search_product", mapOf("textFromUser" to trimmed))
        }
    }
    //------------ End search query after 400 ms ------------

    //------------ Move focus on search bar when the query is empty ------------
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition; preset or restored text does not grab
        // focus.
        if (query.isEmpty()) focusRequester.requestFocus()
    }

    //------------ Hide keyboard while scrolling ------------
    LaunchedEffect(listState.isScrollInProgress) {
        // The key flips at the start and at the end of a scroll; only the start hides the
        // keyboard.
        if (listState.isScrollInProgress) keyboardController?.hide()
    }

    //------------ Take last search results ------------
    val searched = result?.takeIf { it.query == trimmed && trimmed.length >= 3 }

    //------------ Grouping, shops and filtering ------------
    val groups = remember(searched) {
        searched?.let { groupSameProducts(it.products) } ?: emptyList()
    }
    // Shop choices come from every offer in every group, before any filter, so the dropdown keeps
    // all shops even while one is selected; duplicates are removed and the list is ordered by
    // display name.
    val shops = remember(groups) {
        groups
            .flatten()
            .map { it.shop_name }
            .distinct()
            .sortedBy { displayShop(it) }
    }
    // Recomputed when the groups or any filter input change; each row pairs a group with the offer
    // it shows.
    val shown = remember(groups, sort, shopFilter, manyShopsOnly) {
        val matchesShopFilter: (Product) -> Boolean = { shopFilter == null || it.shop_name == shopFilter }
        // A group stays if it has an offer at the chosen shop (any group when no shop is set) and,
        // with the toggle on, at least 3 offers; the 3 matches the toggle chip's label.
        val filteredGrouped = groups
            .filter { group ->
                (shopFilter == null || group.any(matchesShopFilter)) &&
                    (!manyShopsOnly || group.size >= 3)
            }
        val rows = filteredGrouped.map { group ->
            val selectedProduct = group.find { it.shop_name == shopFilter } ?: group.first()
            group to selectedProduct
        }
        // Lowest sorts by the shown offer's price, ascending; MostShops negates the group size to
        // sort descending, e.g. sizes 2, 5, 3 give keys -2, -5, -3 and the order 5, 3, 2. sortedBy
        // is stable, so ties keep their group order.
        if (sort == SortOrder.Lowest) {
            rows.sortedBy { (_, selectedProduct) -> selectedProduct.price }
        } else {
            rows.sortedBy { (group, _) -> -group.size }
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
            onQuery = { query = it },
            strong = trimmed.length < 3,
            focusRequester = focusRequester,
            onBack = remember(navHostController) { { navHostController.popBackStack() } },
            onScan = remember(navHostController) { { navHostController.navigate("barcodeScannerScreen") } },
            onSearch = remember(keyboardController) { { keyboardController?.hide() } },
        )

        //------------ Start state, no results or found products ------------
        when {
            trimmed.length < 3 -> {
                // Each popular entry becomes (label, formatted count) for StartState; the stored
                // query is looked up later from the label.
                val popularSearches = popular.map {
                    it.label to strings.productsCount(it.count)
                }
                StartState(
                    recent = recentQueries,
                    popular = popularSearches,
                    onPick = { picked -> onPopularPicked(keyboardController, popularState, queryState, picked) },
                )
            }

            // Nothing is drawn under the search bar while a search is pending or the last result
            // belongs to other text.
            searched == null -> {}

            groups.isEmpty() -> {
                NoResults(
                    query = trimmed,
                    catalogue = catalogue,
                    onScan = remember(navHostController) { { navHostController.navigate("barcodeScannerScreen") } },
                    onClear = {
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
                    onSort = { sort = it },
                    shops = shops,
                    shop = shopFilter ?: "",
                    onShop = { shopFilter = it.ifEmpty { null } },
                    manyShopsOnly = manyShopsOnly,
                    onManyShops = { manyShopsOnly = it },
                )

                //------------ Product found count ------------
                val productsCount = buildAnnotatedString {
                    withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.Bold)) {
                        append(strings.productsFor(shown.size, trimmed))
                    }
                }
                // A polite live region lets TalkBack read the new count after a search or a filter
                // change.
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
                    // Lazy list keys must be unique, so each shown offer id may appear only once
                    // in shown; the keys let rows keep their identity when the sort or filters
                    // reorder them.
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
    // Composed after the column, as a further child in the caller's layout.
    DisplayScreenWithWatermark()
}

/**
 * One result row: the shown offer of its group, as part of one card over all [shown] rows. A tap
 * opens the product card; the custom action adds the offer to the list or removes it.
 */
@Composable
private fun productRowContent(
    row: Pair<List<Product>, Product>,
    shown: List<Pair<List<Product>, Product>>,
    navHostController: NavHostController,
    cardViewModel: ProductCardViewModel,
    basket: Map<String, List<BasketItem>>,
    index: Int,
) {
    // offers is the whole group, and offer is the one this row shows.
    val (offers, offer) = row
    ResultRow(
        offers = offers,
        offer = offer,
        first = index == 0,
        last = index == shown.lastIndex,
        // Same match as the basket uses: barcode at this shop, else the product id.
        inBasket = basket[offer.shop_name].orEmpty().any {
            if (isRealBarcode(offer.bar_code)) it.barcode == offer.bar_code else it.productId == offer.id
        },
        onOpen = { navHostController.navigate("productCardScreen/${offer.id}") },
        onToggleBasket = { inBasket ->
            if (inBasket) cardViewModel.removeProductFromItemslist(offer)
            else cardViewModel.addProductToItemslist(offer)
        },
    )
}

// A row with a check icon followed by a bold heading and optional body text.
@Composable
private fun Tip(head: String, body: String) {
    // Used only by NoResults to list search tips.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        Icon(
            Icons.Outlined.Check,
            contentDescription = null,
            tint = Cp.colors.good,
            modifier = Modifier.size(22.dp),
        )
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(head) }
                // With an empty body only the bold head is drawn, with no trailing space, as in
                // the spelling tip.
                if (body.isNotEmpty()) append(" $body")
            },
            style = Cp.type.body.copy(lineHeight = 22.sp),
            color = Cp.colors.ink,
        )
    }
}

// Search bar with back, search field, clear and scan controls.
@Composable
private fun SearchBar(
    query: String,
    onQuery: (String) -> Unit,
    strong: Boolean,
    focusRequester: FocusRequester,
    onBack: () -> Unit,
    onScan: () -> Unit,
    onSearch: () -> Unit,
) {
    val c = Cp.colors
    // The field gets a thicker ink ring when strong or focused.
    var focused by remember { mutableStateOf(false) }
    // Back button, a field that takes the remaining width, and the scan button, placed below the
    // status bar.
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 4.dp, top = 12.dp, end = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription, onBack)
        // weight(1f) gives the field all the width left between the two icon buttons.
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 52.dp)
                .clip(RoundedCornerShape(50))
                .background(c.surface)
                .border(
                    if (strong || focused) 2.dp else 1.dp,
                    if (strong || focused) c.ink else c.line,
                    RoundedCornerShape(50),
                ),
            contentAlignment = Alignment.CenterStart,
        ) {
            BasicTextField(
                value = query,
                onValueChange = onQuery,
                textStyle = Cp.type.body.copy(color = c.ink, fontSize = 17.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                singleLine = true,
                cursorBrush = SolidColor(c.ink),
                decorationBox = { inner ->
                    if (query.isEmpty()) {
                        Text(
                            strings.productNamePlaceholder,
                            color = c.muted,
                            style = Cp.type.titleS.copy(fontWeight = FontWeight.Normal),
                        )
                    }
                    inner()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { focused = it.isFocused }
                    .semantics { contentDescription = strings.searchFieldLabel }
                    .padding(start = 20.dp, end = if (query.isEmpty()) 20.dp else 52.dp, top = 0.dp, bottom = 0.dp),
            )
            // Clear button, shown once there is text.
            if (query.isNotEmpty()) {
                CpIconButton(
                    Icons.Outlined.Close,
                    strings.clearSearch,
                    {
                        // Clearing goes through onQuery, so the screen's state is emptied the same
                        // way typing would empty it; focus is then requested again for new input.
                        onQuery("")
                        focusRequester.requestFocus()
                    },
                    Modifier.align(Alignment.CenterEnd),
                    tint = c.muted,
                )
            }
        }
        // Camera scanner
        CpIconButton(Icons.Outlined.QrCodeScanner, strings.cameraHintText, onScan)
    }
}

/** Read and write access to the search bar's focus state. */
private fun searchBarFocused(focused: MutableState<Boolean>): Boolean = focused.value
private fun setSearchBarFocused(focused: MutableState<Boolean>, value: Boolean) { focused.value = value }

/**
 * Start screen for short queries: a typing hint, then recent queries as wrapping pills, then
 * popular queries for the current city as full-width rows. Either section is left out when its
 * list is empty, and both pass the tapped text to onPick.
 */
@Composable
private fun StartState(recent: List<String>, popular: List<Pair<String, String>>,
                       onPick: (String) -> Unit) {
  val c = Cp.colors
  Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
    .padding(start = CpSpace.xl, top = 4.dp, end = CpSpace.xl, bottom = CpSpace.xxl),
    verticalArrangement = Arrangement.spacedBy(CpSpace.xxl),
    horizontalAlignment = Alignment.Start) {
    // Hint row: info icon next to the search hint.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.CenterVertically) {
      Icon(Icons.Outlined.Info, null, Modifier.size(20.dp), c.muted)
      Text(strings.typeToSearch, color = c.muted,
        style = Cp.type.body.copy(fontSize = 15.sp))
    }

    if (recent.isNotEmpty()) Column(verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start) {
      Overline(strings.recent)
      // Pills wrap onto as many lines as needed.
      FlowRow(horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
        verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
        recent.forEach { r ->
          // Button pills: Role.Button with a 44dp minimum height.
          Row(Modifier.heightIn(min = 44.dp).clip(RoundedCornerShape(50))
            .background(c.surface).border(1.dp, c.line, RoundedCornerShape(50))
            .clickable(role = Role.Button) { onPick(r) }.padding(horizontal = CpSpace.l),
            horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.History, null, Modifier.size(18.dp), c.muted)
            Text(r, color = c.ink, style = Cp.type.rowTitle)
          }
        }
      }
    }

    if (popular.isNotEmpty()) Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
      // The heading names the current city from AppCity, formatted through strings.cityName.
      Overline(strings.oftenCompared(strings.cityName(AppCity.city.id, AppCity.city.name)),
        Modifier.padding(bottom = 6.dp))
      // Each pair is (query, count). Only the query goes to onPick; the count is shown as text
      // only. Dividers go between rows, never above the first.
      popular.forEachIndexed { i, (q, count) ->
        if (i > 0) RowDivider()
        // The whole row is the touch target, at least 52dp tall, with the query and count pushed
        // to opposite ends.
        Row(Modifier.fillMaxWidth().heightIn(min = 52.dp)
          .clickable(role = Role.Button) { onPick(q) },
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically) {
          Text(q, color = c.ink, style = Cp.type.body)
          Text(count, color = c.muted, style = Cp.type.small)
        }
      }
    }
  }
}

/**
 * Horizontally scrolling row of three chips: a sort menu, a shop menu and the many-shops toggle.
 * The open or closed state of each menu lives here; every menu choice calls its callback and then
 * closes the menu, while the chosen values stay with the caller.
 */
@Composable
private fun Filters(
    sort: SortOrder,
    onSort: (SortOrder) -> Unit,
    shops: List<String>,
    shop: String,
    onShop: (String) -> Unit,
    manyShopsOnly: Boolean,
    onManyShops: (Boolean) -> Unit,
) {
    var sortMenu by remember { mutableStateOf(false) }
    var shopMenu by remember { mutableStateOf(false) }
    LazyRow(
        contentPadding = PaddingValues(horizontal = CpSpace.l),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
    ) {
        item { 
            // Sort filter ----------------------------------------------------
            CpChip(
                text = when (sort) {
                    SortOrder.Lowest -> strings.filterLowest
                    SortOrder.MostShops -> strings.sortMostShops
                },
                selected = false,
                onClick = { sortMenu = true },
                trailing = Icons.Default.ArrowDropDown,
            )
            // Each menu sits in the same lazy item as its chip, so it opens next to it.
            DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                DropdownMenuItem(
                    text = { Text(strings.sortMostShops) },
                    onClick = { onSort(SortOrder.MostShops); sortMenu = false },
                    trailingIcon = { if (sort == SortOrder.MostShops) Icon(Icons.Default.Check, null) },
                )
                DropdownMenuItem(
                    text = { Text(strings.filterLowest) },
                    onClick = { onSort(SortOrder.Lowest); sortMenu = false },
                    trailingIcon = { if (sort == SortOrder.Lowest) Icon(Icons.Default.Check, null) },
                )
            }
        }
        item { 
            // Shop filter ----------------------------------------------------
            CpChip(
                text = if (shop.isEmpty()) strings.filterAllShops else displayShop(shop),
                selected = shop.isNotEmpty(),
                onClick = { shopMenu = true },
                trailing = Icons.Default.ArrowDropDown,
            )
            DropdownMenu(expanded = shopMenu, onDismissRequest = { shopMenu = false }) {
                DropdownMenuItem(
                    text = { Text(strings.filterAllShops) },
                    onClick = { onShop(""); shopMenu = false },
                    trailingIcon = { if (shop.isEmpty()) Icon(Icons.Default.Check, null) },
                )
                shops.forEach { shopName ->
                    DropdownMenuItem(
                        text = { Text(displayShop(shopName)) },
                        onClick = { onShop(shopName); shopMenu = false },
                        trailingIcon = { if (shop == shopName) Icon(Icons.Default.Check, null) },
                    )
                }
            }
        }
        item {
            // Toggle
            CpChip(
                text = strings.filterInShops(3),
                selected = manyShopsOnly,
                onClick = { onManyShops(!manyShopsOnly) },
            )
        }
    }
}

/**
 * Draws one offer row: its name, price and shop, a note about how it compares to the group's first
 * offer, a spoken summary for TalkBack, and an accessibility action that adds or removes the offer
 * from the list. Corner rounding and dividers depend on first and last, so rows stacked in the
 * list look like one card.
 */
@Composable
private fun ResultRow(
    offers: List<Product>,
    offer: Product,
    first: Boolean,
    last: Boolean,
    inBasket: Boolean,
    onOpen: () -> Unit,
    onToggleBasket: (Boolean) -> Unit,
) {
    val c = Cp.colors
    val money = LocalMoney.current
    // Index 0 is taken as the cheapest offer.
    val cheapest = offers.first()
    val shop = displayShop(offer.shop_name)
    // Within half a hundredth counts as cheapest: 2.499 against 2.50 gives -0.001 and is cheapest,
    // 2.51 against 2.50 gives 0.01 and is not.
    val isCheapest = (offer.price - cheapest.price) < 0.005
    val r = CpRadius.card

    // Only the first row rounds its top corners and only the last its bottom ones,
    // so consecutive rows form one card.
    val shape =
        RoundedCornerShape(
            topStart = if (first) r else 0.dp,
            topEnd = if (first) r else 0.dp,
            bottomEnd = if (last) r else 0.dp,
            bottomStart = if (last) r else 0.dp,
        )

    // Trailing note, cheapest-relative.
    val cheapestShop = displayShop(cheapest.shop_name)
    val note: String
    val spokenNote: String // what TalkBack says
    // Three notes: a single offer shows "only in one shop" plus its update date; the cheapest of
    // several shows the offer count; any other offer names the cheapest shop and the gap, e.g.
    // 3.20 against 2.90 passes 0.30 to money.diff.
    if (offers.size == 1) {
        note = "${strings.onlyInOneShop} · ${strings.updated} ${displayDate(offer.date_of_update).lowercaseFirstUnlessDate()}"
        spokenNote = strings.onlyInOneShop.lowercase()
    } else if (isCheapest) {
        note = strings.cheapestOf(offers.size)
        // Spoken versions are lowercased because they are appended after a comma in the spoken
        // summary below.
        spokenNote = strings.cheapestOf(offers.size).lowercase()
    } else {
        note = strings.cheaperAt(cheapestShop, money.diff(offer.price - cheapest.price))
        spokenNote =
            strings.cheaperAt(cheapestShop, money.spoken(offer.price - cheapest.price))
                .lowercase()
    }

    Column(
        Modifier
            .clip(shape)
            .background(c.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Spoken summary of the row (name, price, store, note).
        val spoken = buildString {
            append(displayName(offer.name)).append(", ")
            append(money.spoken(offer.price)).append(" at ").append(shop)
            append(", ").append(spokenNote)
            if (inBasket) append(", ").append(strings.inYourList)
        }
        // Re-created when the callback or the in-basket flag changes, so the action always toggles
        // from the current state; returning true reports the action as handled.
        val rememberedOnToggleBasket = remember(onToggleBasket, inBasket) {
            { onToggleBasket(inBasket); true }}
        ProductRow(
            name = displayName(offer.name),
            imageUrl = offer.imageUrl,
            price = offer.price,
            shop = shop,
            description = spoken,
            onClick = onOpen,
            note = note,
            noteIsCheapest = offers.size > 1 && isCheapest,
            actions = listOf(CustomAccessibilityAction(
                label = if (inBasket) strings.removeItem else strings.addToListShort,
                action = rememberedOnToggleBasket,
            )),
            trailingNote = if (inBasket) strings.inBasket else null,
        )
        // A divider follows every row except the last, which closes the card.
        if (!last) RowDivider(Modifier.padding(horizontal = CpSpace.l))
    }
}

// Empty-search screen: the no-results message, search tips and the action buttons.
@Composable
private fun NoResults(
    query: String,
    catalogue: Pair<Int, Int>,
    onScan: () -> Unit,
    onClear: () -> Unit,
) {
    val c = Cp.colors
    val scanned = isRealBarcode(query) // true when the query is a scanned barcode rather than a typed search
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            // Announced as a live region so TalkBack tells us search ended in no-results.
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(start = CpSpace.xxl, top = 40.dp, end = CpSpace.xxl, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(CpSpace.xl),
    ) {
        // Icon tile drawn above the title.
        Box(
            Modifier.size(88.dp).clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.SearchOff, null,
                Modifier.size(40.dp), tint = c.ink,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
            Text(
                if (scanned) strings.notFoundScanTitle else strings.noResultsTitle(query),
                style = Cp.type.titleL.copy(fontSize = 26.sp, lineHeight = 30.sp),
                color = c.ink,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                when {
                    scanned -> {
                        val cityName = strings.cityName(
                            AppCity.city.id,
                            AppCity.city.name,
                        )
                        "${strings.scannedBarcode}: $query. ${strings.notFoundScanHint(catalogue.second, cityName)}"
                    }
                    catalogue.first > 0 -> {
                        val cityName = strings.cityName(
                            AppCity.city.id,
                            AppCity.city.name,
                        )
                        strings.searchedProducts(catalogue.first, catalogue.second, cityName)
                    }
                    else -> strings.noResultsHint
                },
                style = Cp.type.body, color = c.muted,
            )
        }

        // Search tips apply to typed text, so a scanned barcode gets none.
        if (!scanned) {
            Column(verticalArrangement = Arrangement.spacedBy(CpSpace.m)) {
                Tip(strings.tipSpelling, "")
                Tip(strings.tipFewerWords, strings.tipFewerWordsBody)
                Tip(strings.tipEnglish, strings.tipEnglishBody)
            }
        }

        Spacer(Modifier.height(CpSpace.s))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button order follows the query kind: after a scan, searching by name comes first
            // and scanning again second; after typing, scanning comes first and clearing second.
            if (scanned) {
                // onClear empties the query, which brings the start state back.
                CpButton(strings.searchByName, onClear, modifier = Modifier.fillMaxWidth())
                CpButton(
                    strings.scanAgain, onScan, modifier = Modifier.fillMaxWidth(),
                    kind = CpButtonKind.Secondary, icon = Icons.Outlined.QrCodeScanner,
                )
            } else {
                CpButton(
                    strings.scanInstead, onScan,
                    modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCodeScanner,
                )
                CpButton(
                    strings.clearSearch, onClear,
                    modifier = Modifier.fillMaxWidth(), kind = CpButtonKind.Secondary,
                )
            }
        }
    }
}
