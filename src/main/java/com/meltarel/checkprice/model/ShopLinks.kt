package com.meltarel.checkprice.model

import android.content.Context
import org.json.JSONObject

/** Delivery-service links of a city's shops (stores/<cityId>/links.json), cached like the branches. */
object ShopLinks {
    /** Link per shop name; the service is "wolt" or "glovo". */
    suspend fun of(context: Context, cityId: String): Map<String, ShopLink> =
        StoreLocations.load(context, cityId, "links.json") { text ->
            val links = JSONObject(text).getJSONObject("links")
            links.keys().asSequence().associateWith { shop ->
                val o = links.getJSONObject(shop)
                ShopLink(service = o.getString("service"), url = o.getString("url"))
            }
        }.orEmpty()
}
