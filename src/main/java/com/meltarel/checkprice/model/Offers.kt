package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.DB.ProductDao

/** The offers for one scan: per-shop offers for a real barcode, otherwise the
 *  product with [productId]. */
suspend fun ProductDao.offersFor(barcode: String, productId: Int): List<Product> =
    if (isRealBarcode(barcode)) offersByShop(getProductsByBarCode(barcode)) else getProductById(productId)
