/*
 * Shows one selectable chip per currency, marking the chip that matches the current money
 * currency; tapping a chip stores its code in CurrencySetting.
 */
package com.meltarel.checkprice.view

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meltarel.checkprice.model.CURRENCIES
import com.meltarel.checkprice.model.CurrencySetting
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.view.components.CpChip

@Composable
fun FlowRowScope.CityCurrencyChips(rates: Map<String, Double>, money: Money) {
    // GEL is always offered even without a rate; any other currency appears only when rates has an
    // entry for its code.
    CURRENCIES.filter { it.code == "GEL" || rates.containsKey(it.code) }.forEach { c ->
        CpChip(c.symbol + " " + c.code, selected = c.code == money.currency.code, remember(c) { { CurrencySetting.set(c.code) } })
    }
}
