package com.meltarel.checkprice.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DB.ProductRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Exposes the latest product search and, on every price feed load, refreshes the catalogue totals,
 * popular searches and any open search.
 */
class ProductViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The DAO is needed both by the repository and directly for catalogue counts.
     */
    private val productDao = ProductDatabase.getDatabase(application).productDao
    private val productRepository: ProductRepository

    init {
        productRepository = ProductRepository(productDao)
    }

    private val _result = MutableStateFlow<SearchResult?>(null)
    val result: StateFlow<SearchResult?> = _result

    /**
     * Each call launches its own coroutine, so overlapping searches may finish out of order and
     * the last to complete wins.
     */
    fun searchProducts(query: String) {
        viewModelScope.launch {
            val products = productRepository.getProductsByNameOrBarcode(query)
            _result.value = SearchResult(query, products)
        }
    }
    /**
     * Null means no search is open, so a later feed load won't rerun anything.
     */
    fun clear() { _result.value = null }

    /** Count of products and number of shops — recomputed after each price feed load. */
    val catalogue = MutableStateFlow(Pair(0, 0))

    /** Popular searches with live match counts, recomputed when the catalogue changes. */
    private val _popular = MutableStateFlow<List<PopularSearch>>(emptyList())
    val popular: StateFlow<List<PopularSearch>> = _popular

    init {
        // Обновляем при каждой загрузке/обновлении прайсов
        viewModelScope.launch {
            // Every emission recomputes everything; popular entries with zero grouped matches are
            // dropped.
            CityLoad.loaded.collect {
                catalogue.value = productDao.count() to productDao.shopCount()
                // Пересчитать популярные с живыми счётчиками (сколько позиций найдётся)
                _popular.value = POPULAR.map { (query, label) ->
                    val matches = groupSameProducts(productRepository.getProductsByNameOrBarcode(query))
                    // The count is of grouped products, so variants of one item count once.
                    PopularSearch(query, label, matches.size)
                }.filter { it.count > 0 }
                // If a search is open, refresh its results against the new catalogue too.
                _result.value?.let { searchProducts(it.query) }
            }
        }
    }

    private companion object {
        /**
         * Pairs of query text and display label.
         */
        val POPULAR = listOf(
            "milk" to "Milk", "eggs" to "Eggs", "bread" to "Bread", "chicken" to "Chicken",
            "coffee" to "Coffee", "sunflower oil" to "Sunflower oil",
            "sulguni" to "Sulguni cheese", "water" to "Water",
        )
    }
}
