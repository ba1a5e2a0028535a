package com.meltarel.checkprice.model

data class WorldCity(
    val id: String,
    val name: String,
    val country: String,
    val countryCode: String,
    val currency: String,
    val base: Boolean,                           // город-база
    val index: Double = 1.0,                     // индекс цен относительно базы (база = 1)
    val matched: Int = 0,                        // сколько общих товаров с базой
    val stores: List<String> = emptyList(),      // какие сети/площадки учтены
    val tbilisiTotal: Double = 0.0,
    val cityTotal: Double = 0.0,
    val rate: Double = 1.0,                      // курс валюты города
    val date: String = "",
) {
    /**
     * Index shown as a percent difference from the base: 1.23 gives 23, 0.95 gives -5, and the
     * base (1.0) gives 0.
     */
    val percent: Int get() = Math.round((index - 1) * 100).toInt()
}
