/*
 * An immutable value for a city: id, name, country, currency and coordinates.
 */
package com.meltarel.checkprice.model

data class City(val id: String, val name: String, val country: String, val currency: String, val lat: Double, val lon: Double)
