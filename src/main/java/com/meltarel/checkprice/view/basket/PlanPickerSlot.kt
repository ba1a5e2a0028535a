package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/** “Cheapest way to buy” plan picker slot. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.PlanPickerSlot(
    plans: List<com.meltarel.checkprice.model.BasketPlan>,
    chosen: com.meltarel.checkprice.model.BasketPlan,
    chosenKey: androidx.compose.runtime.MutableState<String?>,
    nearest: androidx.compose.runtime.MutableState<Map<String, com.meltarel.checkprice.model.NearestBranch>>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
        Overline(strings.cheapestWay, Modifier.padding(start = 4.dp))
        // Selecting a plan stores only its key in chosenKey. The chosen plan shown here is a
        // separate parameter, so the highlight changes only when a new chosen is passed in.
        PlanPicker(plans, chosen, nearest.value, onSelect = { chosenKey.value = it.key })
    }
}
