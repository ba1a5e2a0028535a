package com.meltarel.checkprice.model

/** The nearest branch of a chain with its straight-line distance; [route] is
 *  null when no route is available. */
data class NearestBranch(
    val chain: String,
    val branch: Branch,
    val straightKm: Double,
    val route: Route? = null,
)
