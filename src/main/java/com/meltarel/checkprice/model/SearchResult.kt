package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.Product

/** Result of a product search: the query used and the matching products. */
data class SearchResult(
    val query: String,
    val products: List<Product>
)
