/*
 * Lets a product card add or remove a product in the basket and report the outcome as a message
 * string. Each call launches a coroutine in viewModelScope and runs the BasketRepository operation
 * inside runCatching. It then writes either a success text or a failure text into one shared
 * state, which stays set until resetMessage clears it.
 */
package com.meltarel.checkprice.view

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.BasketRepository
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.launch

class ProductCardViewModel(application: Application) : AndroidViewModel(application) {

    private val basket = BasketRepository.get(application)

    /**
     * Holds null when there is nothing to show, and message exposes it read-only.
     */
    private val _message = mutableStateOf<String?>(null)
    val message: State<String?> = _message

    fun addProductToItemslist(product: Product, quantity: Int = 1) {
        viewModelScope.launch {
            runCatching { basket.add(product, quantity) }
                .onSuccess { _message.value = strings.addedToList }
                .onFailure { _message.value = strings.couldNotUpdateList }
        }
    }

    fun removeProductFromItemslist(product: Product) {
        viewModelScope.launch {
            runCatching { basket.remove(product) }
                .onSuccess { _message.value = strings.removedFromList }
                .onFailure { _message.value = strings.couldNotUpdateList }
        }
    }

    /** Очистить сообщение. */
    fun resetMessage() { _message.value = null }
}
