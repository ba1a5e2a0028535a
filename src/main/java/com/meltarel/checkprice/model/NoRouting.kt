package com.meltarel.checkprice.model

/** A [Router] that never finds a route: every branch gets null. */
object NoRouting : Router {
    /**
     * Returns one null per branch so the result lines up index by index with the branches passed
     * in.
     */
    override suspend fun routes(lat: Double, lon: Double, to: List<Branch>, mode: TravelMode): List<Route?> =
        List(to.size) { null }
}
