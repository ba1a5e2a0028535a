package com.meltarel.checkprice.model

/** Маршрут вместе с точками его линии на карте. */
data class RouteLine(val route: Route, val points: List<Pair<Double, Double>>)
