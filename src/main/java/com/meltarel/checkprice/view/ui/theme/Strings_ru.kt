package com.meltarel.checkprice.view.ui.theme

/** [n] followed by its Russian plural form: [one] (ends in 1, not 11), [few] (ends in 2-4, not 12-14), else [many]. */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
