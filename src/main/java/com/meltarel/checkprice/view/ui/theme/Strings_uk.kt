package com.meltarel.checkprice.view.ui.theme

/**
 * Prefixes the count, e.g. 21 yields "21 " plus the one form.
 */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
