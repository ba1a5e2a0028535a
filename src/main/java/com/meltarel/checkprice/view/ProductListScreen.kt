package com.meltarel.checkprice.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.model.PopularSearch
import com.meltarel.checkprice.model.ProductViewModel
import com.meltarel.checkprice.model.SearchResult

// State readers and writers used by the product list screen, plus two handlers for search-bar actions.
private fun basketOf(basket: State<Map<String, List<BasketItem>>>) = basket.value
/**
 * Reading .value through these helpers inside a composable still subscribes that composable to
 * changes.
 */
private fun resultOf(result: State<SearchResult>) = result.value
private fun popularOf(popular: State<List<PopularSearch>>) = popular.value
private fun catalogueOf(catalogue: State<Pair<Int, Int>>) = catalogue.value
private fun recentQueriesOf(recentQueries: State<List<String>>) = recentQueries.value
private fun queryOf(query: MutableState<String>) = query.value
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
 * Only the query text changes here; if several popular searches share the label, the first one's
 * stored query wins.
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
    // The keyboard controller may be null, in which case the query still updates and nothing is
    // hidden.
    keyboard?.hide()
}

private fun onClearSearch(
    viewModel: ProductViewModel,
    focusRequester: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    query: MutableState<String>,
) {
    setQuery(query, "")
    viewModel.clear()
    // Focus is requested before showing the keyboard, because the soft keyboard attaches to a
    // focused text field.
    focusRequester.requestFocus()
    keyboard?.show()
}
