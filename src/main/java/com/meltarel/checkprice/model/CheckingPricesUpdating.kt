/*
 * Formats the current moment with a caller-given pattern in the default locale; an invalid pattern
 * throws.
 */
package com.meltarel.checkprice.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getCurrentDateTime(format: String): String {
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    return sdf.format(Date())
}
