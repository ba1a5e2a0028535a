package com.meltarel.checkprice.model

/** A starting point: the device location, a geocoded address, or a point
 *  picked on the map. */
data class Place(
    val lat: Double,
    val lon: Double,
    val label: String,
    val kind: PlaceKind,
)
