package com.meltarel.checkprice.view.basket

import androidx.compose.runtime.Composable

/** Current-place row slot; tapping it opens the place picker. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.PlaceRowSlot(
    place: com.meltarel.checkprice.model.Place?,
    showPicker: androidx.compose.runtime.MutableState<Boolean>,
    gps: androidx.compose.runtime.MutableState<Pair<Double, Double>?>,
) {
    // The GPS marker shows only when no place is chosen and a GPS fix exists. A chosen place
    // always wins.
    PlaceRow(place, usingGps = place == null && gps.value != null, onClick = { showPicker.value = true })
}
