package com.meltarel.checkprice.model

/** Снимок мировых цен: города, общий каталог товаров и курсы валют. */
data class World(
    val date: String,
    val ratesDate: String,
    val cities: List<WorldCity>,
    val products: Map<String, WorldProduct>,     // нормализованный ean → продукт
    val rates: Map<String, Double> = emptyMap(), // валюта → курс
    val living: Living? = null,
    val priceCities: List<String> = emptyList(),
) {
    /**
     * Cities whose base flag is false, i.e. every city except the base.
     */
    val abroad: List<WorldCity> get() = cities.filter { !it.base }
    fun city(id: String) = cities.firstOrNull { it.id == id }
    /**
     * Barcodes are normalized before lookup so they match the catalog keys; if normEan gives null,
     * the result is null.
     */
    fun product(barcode: String) = normEan(barcode)?.let { products[it] }
}
