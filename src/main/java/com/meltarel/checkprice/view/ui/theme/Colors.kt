/*
 * Gathers fixed colours for text, buttons, search panels and product previews; titles, currency,
 * shop and name text take their values from Variables instead.
 */
package com.meltarel.checkprice.view.ui.theme

import com.meltarel.checkprice.model.Variables

object Colors {
    /**
     * Each literal is ARGB with an FF alpha, so fully opaque, and it exceeds Int range, so its
     * type is Long rather than Compose Color.
     */
    val descriptionTextColor = 0xFF1E1E1E
    val buttonDescriptionTextColor = 0xFF49454F
    val backgroundButtonColor = 0xFFE8E9E2
    /**
     * The type and value of this entry and the three Variables-based ones below come from
     * Variables, not from this object.
     */
    val titleTextColor = Variables.mainGreyBlack
    val barcodeButtonColor = 0xFFE8E9E2
    val searchFieldBackgroundColor = 0xFFE8E9E2
    val iconButtonBackgroundColor = 0xFFE8E9E2
    val searchPanelBackgroundColor = 0xFFE2DCDC
    val descriptionBackgroundColor = 0xFF49454F
    val imagePreviewBackgroundColor = 0xFFFFFFFF
    val productItemBackgroundColor = 0xFFFFFFFF
    val pricePreviewWholepartFontColor = 0xFF1E1E1E
    val pricePreviewFractionalpartFontColor = 0xFF1E1E1E
    val currencyLabelFontColor = Variables.blackGreyMain
    val shopPreviewFontColor = Variables.blackGreyMain
    val namePreviewFontColor = Variables.blackGreyMain
}
