package com.meltarel.checkprice.view.basket

import androidx.compose.runtime.Composable

/** Basket summary slot. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.BasketSummarySlot(
    plans: List<com.meltarel.checkprice.model.BasketPlan>,
    everything: List<Pair<String, Double>>,
    nearest: androidx.compose.runtime.MutableState<Map<String, com.meltarel.checkprice.model.NearestBranch>>,
    branches: androidx.compose.runtime.MutableState<Map<String, List<com.meltarel.checkprice.model.Branch>>>,
) {
    // Only whether any branches exist is passed on. The branch lists themselves are not read here.
    BasketSummary(plans, everything, nearest.value, branches.value.isNotEmpty())
}
