package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.Product

/**
 * The states of a product lookup by code.
 */
sealed interface Lookup {
    /** The lookup is still running. */
    data object Loading : Lookup

    /** A product was found. */
    data class Found(val product: Product) : Lookup

    /** Nothing found for this code. */
    data object Missing : Lookup
}
