/*
 * An immutable value holding one branch's id, name, coordinates and address.
 */
package com.meltarel.checkprice.model

data class Branch(
    val id: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val address: String
)
