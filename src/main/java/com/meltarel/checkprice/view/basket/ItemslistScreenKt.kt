package com.meltarel.checkprice.view.basket

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.meltarel.checkprice.DB.BasketItem
import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.model.BasketPlan
import com.meltarel.checkprice.model.Branch
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.PlanKind
import com.meltarel.checkprice.model.PlannedItem
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.ShopLink
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.view.ui.theme.CpColors
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * These helpers read and write Compose state holders. A write to a MutableState recomposes
 * whatever read it.
 */
private fun itemsOf(itemsDelegate: State<List<BasketItem>>): List<BasketItem> = itemsDelegate.value

private fun confirmRemoveAllOf(confirmRemoveAllDelegate: MutableState<Boolean>): Boolean =
    confirmRemoveAllDelegate.value

private fun setConfirmRemoveAll(confirmRemoveAllDelegate: MutableState<Boolean>, value: Boolean) {
    confirmRemoveAllDelegate.value = value
}

private fun offersOf(offersDelegate: MutableState<Map<Long, List<Product>>>): Map<Long, List<Product>> =
    offersDelegate.value

private fun setOffers(offersDelegate: MutableState<Map<Long, List<Product>>>, value: Map<Long, List<Product>>) {
    offersDelegate.value = value
}

private fun chosenKeyOf(chosenKeyDelegate: MutableState<String>): String = chosenKeyDelegate.value

private fun setChosenKey(chosenKeyDelegate: MutableState<String>, value: String) {
    chosenKeyDelegate.value = value
}

/** The selected city id. */
private fun cityIdOf(cityIdDelegate: State<String>): String = cityIdDelegate.value

private fun branchesOf(branchesDelegate: MutableState<Map<String, List<Branch>>>): Map<String, List<Branch>> =
    branchesDelegate.value

private fun setBranches(branchesDelegate: MutableState<Map<String, List<Branch>>>, value: Map<String, List<Branch>>) {
    branchesDelegate.value = value
}

private fun placesOf(placesDelegate: State<Map<String, Place>>): Map<String, Place> = placesDelegate.value

private fun gpsOf(gpsDelegate: MutableState<Pair<Double, Double>?>): Pair<Double, Double>? = gpsDelegate.value

private fun setGps(gpsDelegate: MutableState<Pair<Double, Double>?>, value: Pair<Double, Double>?) {
    gpsDelegate.value = value
}

private fun showPickerOf(showPickerDelegate: MutableState<Boolean>): Boolean = showPickerDelegate.value

private fun setShowPicker(showPickerDelegate: MutableState<Boolean>, value: Boolean) {
    showPickerDelegate.value = value
}

private fun linksOf(linksDelegate: MutableState<Map<String, ShopLink>>): Map<String, ShopLink> = linksDelegate.value

private fun setLinks(linksDelegate: MutableState<Map<String, ShopLink>>, value: Map<String, ShopLink>) {
    linksDelegate.value = value
}

private fun nearestOf(nearestDelegate: MutableState<Map<String, NearestBranch>>): Map<String, NearestBranch> =
    nearestDelegate.value

private fun setNearest(nearestDelegate: MutableState<Map<String, NearestBranch>>, value: Map<String, NearestBranch>) {
    nearestDelegate.value = value
}

private fun showMapOf(showMapDelegate: MutableState<Boolean>): Boolean = showMapDelegate.value

private fun setShowMap(showMapDelegate: MutableState<Boolean>, value: Boolean) {
    showMapDelegate.value = value
}

/** Fills the list: place, summary, plan choice, the chosen plan's items grouped by shop,
 * and the remove-all action. */
@Suppress("LongParameterList", "CyclomaticComplexMethod")
private fun LazyListScope.buildPlanItems(
    plans: List<BasketPlan>,
    chosen: BasketPlan,
    branchesDelegate: MutableState<Map<String, List<Branch>>>,
    place: Place?,
    showPickerDelegate: MutableState<Boolean>,
    gpsDelegate: MutableState<Pair<Double, Double>?>,
    offersDelegate: MutableState<Map<Long, List<Product>>>,
    everything: List<Product>,
    nearestDelegate: MutableState<Map<String, NearestBranch>>,
    c: CpColors,
    chosenKeyDelegate: MutableState<String>,
    linksDelegate: MutableState<Map<String, ShopLink>>,
    navHostController: NavHostController,
    viewModel: ItemslistViewModel,
    confirmRemoveAllDelegate: MutableState<Boolean>,
) {
    // The place row appears only after at least one city's branches are in the map.
    if (branchesOf(branchesDelegate).isNotEmpty()) {
        item(key = "place") { placeItem(place, showPickerDelegate, gpsDelegate) }
    }
    // The summary waits until offers for at least one key have been loaded.
    if (offersOf(offersDelegate).isNotEmpty()) {
        item(key = "summary") {
            summaryItem(plans, everything, nearestDelegate, branchesDelegate)
        }
    }

    // With a single plan there is nothing to choose. Once offers are loaded, a note about the
    // chosen plan is shown in place of the choice.
    if (plans.size == 1 && offersOf(offersDelegate).isNotEmpty()) {
        item(key = "already-cheapest") {
            alreadyCheapestItem(chosen, c)
        }
    }

    // Choosing between plans is only offered when there is more than one.
    if (plans.size > 1) {
        item(key = "plans") {
            plansItem(plans, chosen, chosenKeyDelegate, nearestDelegate)
        }
    }

    // groupBy keeps shops in the order they first appear in the plan, and keeps each shop's items
    // in plan order.
    val shopGroups: Map<String, List<PlannedItem>> = chosen.items.groupBy { it.shop }
    for ((shopName, itemsOfShop) in shopGroups) {
        // Lazy list keys must be unique. Shop names are distinct after groupBy, and the plan key
        // keeps rows from different plans from sharing a key when the chosen plan changes.
        item(key = "shop:${chosen.key}:$shopName") {
            shopItem(shopName, itemsOfShop, nearestDelegate, branchesDelegate, linksDelegate, navHostController, viewModel)
        }
    }

    // This row is added even when the chosen plan has no items.
    item(key = "remove-all") {
        removeAllItem(confirmRemoveAllDelegate)
    }
}

/** Closes the confirmation and deletes every basket item. */
private fun confirmDeleteAll(viewModel: ItemslistViewModel, confirmRemoveAllDelegate: MutableState<Boolean>) {
    setConfirmRemoveAll(confirmRemoveAllDelegate, false)
    viewModel.deleteAllItems()
}

/** Stores [place] for the selected city and closes the picker. */
private fun onPlacePicked(context: Context, cityIdDelegate: State<String>, showPickerDelegate: MutableState<Boolean>, place: Place) {
    // The place is stored under the current city id, so each city keeps its own place.
    UserPlace.set(context, cityIdOf(cityIdDelegate), place)
    setShowPicker(showPickerDelegate, false)
}

private fun planTitle(plan: BasketPlan): String = when (plan.kind) {
    PlanKind.AsAdded -> strings.planAsAdded
    // first() throws if a OneShop plan has no shops.
    PlanKind.OneShop -> strings.planAllAt(displayShop(plan.shops.first()))
    // Exactly two shops are named, for example "A + B". Any other count, including zero or one,
    // shows only the number.
    PlanKind.Split -> if (plan.shops.size == 2)
        strings.planSplit(plan.shops.joinToString(" + ") { displayShop(it) })
    else
        strings.planSplitMany(plan.shops.size)
}
