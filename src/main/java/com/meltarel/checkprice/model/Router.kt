package com.meltarel.checkprice.model

/**
 * Turns branch locations into routes with distance and time for one travel mode.
 */
interface Router {
    /**
     * Построить маршруты от заданной точки до филиалов указанным способом.
     * Каждый Route несёт метры + секунды под этот способ.
     */
    suspend fun routes(lat: Double, lon: Double, to: List<Branch>, mode: TravelMode): List<Route?>
}
