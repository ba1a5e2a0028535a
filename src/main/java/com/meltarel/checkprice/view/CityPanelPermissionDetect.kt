/*
 * Raises the finding flag while AppCity.detect runs, then either selects the detected city's id or
 * reports the city-not-found string.
 */
package com.meltarel.checkprice.view

import android.content.Context
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.view.ui.theme.strings

suspend fun detectCityForPermission(context: Context, setFinding: (Boolean)->Unit, setFindResult: (String)->Unit) {
    setFinding(true)
    val gps = AppCity.detect(context)
    setFinding(false)
    if (gps != null) AppCity.set(gps.id) else setFindResult(strings.cityNotFound)
}
