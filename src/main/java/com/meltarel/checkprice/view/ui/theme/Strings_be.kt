package com.meltarel.checkprice.view.ui.theme

/**
 * Prefixes the count, e.g. 3 yields "3 " plus the few form.
 */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
