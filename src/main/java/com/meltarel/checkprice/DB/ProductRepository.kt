package com.meltarel.checkprice.DB

/**
 * Product searches over the loaded catalogue.
 */
class ProductRepository(private val productDao: ProductDao) {
    /** Products whose name matches [query] in [searchKey] form, or whose barcode equals it. */
    suspend fun getProductsByNameOrBarcode(query: String): List<Product> =
        productDao.getProductsByNameOrBarcode(searchKey(query), query.trim())
}
