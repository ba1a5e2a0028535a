package com.meltarel.checkprice.model

/** Маршрут одним способом перемещения: дистанция в метрах и время в секундах. */
data class Route(val mode: TravelMode, val meters: Double, val seconds: Double)
