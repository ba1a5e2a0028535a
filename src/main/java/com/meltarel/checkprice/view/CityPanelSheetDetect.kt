package com.meltarel.checkprice.view

import android.content.Context
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Shows the finding state around AppCity.detect; a found city becomes the app city, otherwise
 * setFindResult gets the not-found message.
 */
suspend fun detectCityForSheet(context: Context, setFinding: (Boolean)->Unit, setFindResult: (String)->Unit) {
    setFinding(true)
    val gps = AppCity.detect(context)
    setFinding(false)
    if (gps != null) AppCity.set(gps.id) else setFindResult(strings.cityNotFound)
}
