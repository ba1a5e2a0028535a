package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.Product

/**
 * Private to this file, so only code in this file can produce or match these states.
 */
private sealed interface Lookup {
    /** The lookup is still running. */
    data object Loading : Lookup

    /** A product was found. */
    data class Found(val product: Product) : Lookup

    /** Nothing found for this code. */
    data object Missing : Lookup
}
