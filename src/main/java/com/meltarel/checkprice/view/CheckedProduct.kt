/*
 * Pairs a viewed product with the list of offers found for it.
 */
package com.meltarel.checkprice.view

import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.ViewedProduct

data class CheckedProduct(val viewed: ViewedProduct, val offers: List<Product>)
