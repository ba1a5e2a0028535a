package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.CpSpace

/** Plain (non-lazy) item rows, separated by dividers. */
@Composable
internal fun BasketRowsSlot(
    planned: List<com.meltarel.checkprice.model.PlannedItem>,
    navHostController: NavHostController,
    viewModel: ItemslistViewModel,
) {
    // Dividers go only between rows, so an empty list draws nothing.
    planned.forEachIndexed { i, pl ->
        if (i > 0) RowDivider(Modifier.padding(horizontal = CpSpace.m))
        // Opening navigates by product id, while removal hands the whole item to the view model.
        BasketRow(
            pl = pl,
            onOpen = { navHostController.navigate("productCardScreen/" + pl.productId) },
            onRemove = { viewModel.removeItem(pl.item) },
        )
    }
}
