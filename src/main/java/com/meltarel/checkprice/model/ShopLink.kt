package com.meltarel.checkprice.model

/** Ссылка на магазин в указанном сервисе. */
data class ShopLink(val service: String, val url: String)
