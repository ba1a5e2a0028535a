/*
 * Exposes the basket's contents to a list screen, both as a flat list and grouped by shop name,
 * and forwards edits to BasketRepository in fire-and-forget coroutines. Both flows derive from
 * basket.items, and creating the model also starts a migration from Firestore.
 */
package com.meltarel.checkprice.view.basket

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.model.BasketRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ItemslistViewModel(application: Application) : AndroidViewModel(application) {

    private val basket = BasketRepository.get(application)

    /**
     * Eagerly starts collecting when the model is created, so value is the empty list until
     * basket.items first emits, then tracks it with or without observers.
     */
    val items = basket.items.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    // Позиции корзины, сгруппированные по названию магазина.
    val itemslistGroupedByShop: StateFlow<Map<String, List<BasketItem>>> =
        basket.items
            .map { list -> list.groupBy { it.shopName } }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = emptyMap()
            )

    init {
        // Перенос корзины из Firestore при создании модели.
        viewModelScope.launch { basket.migrateFromFirestore(application) }
    }

    /**
     * Nothing is reported back, even on failure.
     */
    fun removeItem(item: BasketItem) {
        viewModelScope.launch { basket.remove(item) }
    }

    fun setQuantity(item: BasketItem, quantity: Int) {
        viewModelScope.launch { basket.setQuantity(item, quantity) }
    }

    fun deleteAllItems() {
        viewModelScope.launch { basket.removeAll() }
    }
}
