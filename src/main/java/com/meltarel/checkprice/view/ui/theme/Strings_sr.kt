package com.meltarel.checkprice.view.ui.theme

/**
 * Prefixes the count, e.g. 5 yields "5 " plus the many form.
 */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
