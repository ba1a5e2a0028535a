/*
 * Holds fixed layout constants for the Compose UI: dp sizes, paddings and offsets, sp text sizes
 * and line heights, and font weights as plain integers. A few values add statusBarHeight or
 * navigationBarHeight to a base number, so those bar heights shift the positions built on them.
 * Nothing here changes at runtime.
 */
package values

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens { 
 /**
  * These two are unitless Ints, unlike the dp values below. As const val they are inlined at
  * compile time, giving a 412 by 892 reference screen.
  */
 const val screenHeight = 892 
 const val screenWidth = 412   

 val basketAddIconBottomPadding = 8.dp
 val basketAddIconEndPadding = 8.dp
 
 /**
  * Both bar heights are 0.dp. Every value that adds them currently equals its base number:
  * debugInfoHeight, homeScreenDescriptionTextTop, titleTextTop, debugInfoTop and
  * barcodeButtonPaddingBottom. Changing either bar height moves all of the values that add it.
  */
 val statusBarHeight = 0.dp
 val navigationBarHeight = 0.dp

 val titleTextSize = 40.sp
 val titleLineHeight = 19.sp

 val descriptionTextSize = 18.sp

 val searchByNameTextSize = 14.sp

 val scanBarcodeTextSize = 14.sp

 val debugInfoTextSize = 12.sp

 val orTextSize = 12.sp

 val buttonDescriptionTextSize = 16.sp
 val buttonDescriptionlineHeight = 19.sp

 val spaceBetweenButtons = 32.dp

 val backgroundButtonSize = 130.dp
 
 val buttonWidth = 70.dp
 val buttonHeight = 50.dp

 val searchByKeyboardButtonHeight = 56.dp
 
 val buttonBoxVerticalOffset = 555.dp
 
 val buttonBoxHorizontalOffset = 81.dp

 // скругление углов кнопки
 val backgroundButtonRoundedCornerShape = 28.dp

 val backgroundScanBarcodeButtonSize = 130.dp

 val debugInfoWidth = 1.dp
 val debugInfoHeight = 1.dp + statusBarHeight

 val homeScreenDescriptionFontSize = 20.sp
 val descriptionTextWidth = 281.dp
 /**
  * Font weights here and below are raw Ints, not sp or dp values: 300, 500, 700 and 400.
  */
 val homeScreenDescriptionTextWeight = 300
 val descriptionTextHeight = 46.dp
 val descriptionTextStart = 66.dp

 /**
  * The value is 162.dp + 0.dp, so 162.dp until statusBarHeight changes.
  */
 val homeScreenDescriptionTextTop = 162.dp + statusBarHeight

 val titleTextWidth = 214.dp

 val titleTextHeight = 19.dp

 val titleTextWeight = 500
 
 val titleTextStart = 99.dp
 
 val titleTextTop = 20.dp + statusBarHeight

 val debugInfoTop = 5.dp + statusBarHeight
 val debugInfoStart = 10.dp

 // размер кнопки назад
 val backarrowButtonWidth = 16.dp
 val backarrowButtonHeight = 16.dp
 val backarrowButtonColumnWidth = 50.dp

 val sortStart = 10.dp
 val sortTop = 10.dp

 val searchPanelWidth = 275.dp
 val searchPanelHeight = 56.dp

 val sortColumnWidth = 50.dp
 /**
  * This aliases searchPanelWidth, so both are 275.dp and change together.
  */
 val searchPanelColumnWidth = searchPanelWidth
 val searchPanelPaddingTop = 4.dp
 val searchPanelPaddingBottom = 4.dp

 val hintSearchFieldFontSize = 12.sp
 /**
  * This is a bare Float, unlike the dp paddings around it.
  */
 val searchFieldPaddingWeight = 1.0f
 val searchFieldPaddingHeight = 108.dp
 val searchFieldPaddingStart = 15.dp
 val searchFieldPaddingEnd = 15.dp
 val searchFieldBackgroundShapeSize = 14.dp

 val barcodeButtonPaddingStart = 16.dp
 val barcodeButtonPaddingTop = 16.dp
 /**
  * The value is 16.dp + navigationBarHeight, giving 16.dp while the bar height stays zero.
  */
 val barcodeButtonPaddingBottom = 16.dp + navigationBarHeight
 val barcodeButtonPaddingEnd = 12.dp
 val barcodeButtonSize = 64.dp
 val barcodeIconSize = 32.dp
 val barcodeIconBackgroundShapeSize = 14.dp
 val descriptionBoxPaddingStart = 72.dp
 val descriptionBoxPaddingTop = 232.dp
 val descriptionBoxWidth = 177.dp
 val descriptionBoxHeight = 38.dp
 val descriptionFontSize = 16.sp
 val descriptionLineHeight = 19.sp
 val bigSpacerSize = 16.dp
 val littleSpacerSize = 8.dp
 val productCardImageWidth = 400.dp    
 val productCardImageHeight = 400.dp
 val productCardLineWidth = 80.dp
 val productItemWidth = 380.dp
 val productItemHeight =  110.dp
 val productItemPadding = 10.dp

 val imagePreviewWidth = 90.dp
 val imagePreviewHeight = 90.dp
 val imagePreviewImageOffsetX = 10.dp
 val imagePreviewImageOffsetY = 10.dp
 val imagePreviewImageOffsetBottom = 10.dp
 val imagePreviewImageOffsetEnd = 15.dp 
 val productItemBackgroundShapeSize = 14.dp
 val pricePreviewWholepartArrangmentSpace = 0.dp
 /**
  * The price preview splits the whole part from the fractional part: 30.sp on a 40.sp line against
  * 18.sp on a 24.sp line, both at weight 700.
  */
 val pricePreviewWholepartFontSize = 30.sp
 val pricePreviewWholepartLineHeight = 40.sp
 val pricePreviewWholepartFontWeight = 700
 val pricePreviewFractionalpartArrangmentSpace = 0.dp
 val pricePreviewFractionalpartFontSize = 18.sp
 val pricePreviewFractionalpartLineHeight = 24.sp
 val pricePreviewFractionalpartFontWeight = 700
 val currencyLabelWidth = 24.dp
 val currencyLabelHeight = 42.dp    
 val currencyLabelPaddingStart = 5.dp    
 val currencyLabelPaddingBottom = 3.dp    
 /**
  * The currency label reuses the whole-part size and line height (30.sp on 40.sp) but uses weight
  * 400.
  */
 val currencyLabelFontSize = 30.sp
 val currencyLabelLineHeight = 40.sp
 val currencyLabelFontWeight = 400
 val shopPreviewArrangmentSpace = 10.dp
 val shopPreviewFontSize = 15.sp
 val shopPreviewLineHeight = 19.sp
 val namePreviewWidth = 250.dp
 val namePreviewHeight = 38.dp 
 val namePreviewArragmentSpace = 0.dp
 val namePreviewFontSize = 16.sp
 val namePreviewLineHeight = 19.sp
 val namePreviewFontWeight = 400

}
