/*
 * Value-compared data class pairing a search query with a label and an integer count.
 */
package com.meltarel.checkprice.model

data class PopularSearch(
    val query: String,
    val label: String,
    val count: Int,
)
