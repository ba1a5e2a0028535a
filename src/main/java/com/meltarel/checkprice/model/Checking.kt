/*
 * Checks that every character is a digit; an empty string passes, since all is vacuously true.
 */
package com.meltarel.checkprice.model

fun isNumeric(input: String): Boolean {
    return input.all { char -> char.isDigit() }
}
