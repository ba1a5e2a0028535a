/*
 * Draws a money amount in the price typography, taking its formatting, splitting and spoken form
 * from the `LocalMoney` composition value. It takes one of two layouts. The first is a single
 * formatted string. The second is a top-aligned row of whole part, smaller fraction and currency
 * symbol. Semantics on the outer modifier are replaced, so accessibility services see either one
 * spoken description or nothing.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.Onest

/** The price typography: digits in Onest with tabular figures (`"tnum"`), line height equal to
 *  the font size. */
private fun priceStyle(size: TextUnit, weight: FontWeight = FontWeight.ExtraBold): TextStyle =
    TextStyle(
        fontFamily = Onest,
        fontWeight = weight,
        fontSize = size,
        lineHeight = size,
        fontFeatureSettings = "tnum",
    )

@Composable
fun Price(
    price: Double,
    modifier: Modifier = Modifier,
    size: PriceSize = PriceSize.M,
    color: Color = Cp.colors.ink,
    speak: Boolean = true,
    bold: Boolean = true,
    strikethrough: Boolean = false,
) {
    val weight = if (bold) FontWeight.ExtraBold else FontWeight.SemiBold
    val deco = if (strikethrough) TextDecoration.LineThrough else null
    val money = LocalMoney.current
    // `clearAndSetSemantics` drops the children's semantics, so the row's pieces are never read
    // one by one. With `speak` false the price is left with no semantics of its own.
    val sem = if (speak) {
        Modifier.clearAndSetSemantics { contentDescription = money.spoken(price) }
    } else {
        Modifier.clearAndSetSemantics { }
    }
    val (whole, frac) = money.parts(price)
    val sym = money.currency.symbol

    // `S` always uses the single string. An empty fraction also uses it for `M`, but never for
    // `L`. So `L` keeps the row even without a fraction, as a 48sp whole part plus a 22sp symbol.
    if (size == PriceSize.S || (frac.isEmpty() && size != PriceSize.L)) {
        Text(
            text = money.format(price),
            modifier = modifier.then(sem),
            color = color,
            textDecoration = deco,
            style = priceStyle(if (size == PriceSize.S) size.whole else size.whole * 0.8f, weight),
        )
        return
    }

    Row(modifier = modifier.then(sem), verticalAlignment = Alignment.Top) {
        Text(text = whole, color = color, textDecoration = deco, style = priceStyle(size.whole, weight))
        if (frac.isNotEmpty()) Text(text = frac, color = color, textDecoration = deco, style = priceStyle(size.fraction, weight))
        // The symbol gets a leading space, is always SemiBold and never takes the strikethrough.
        Text(
            text = " $sym",
            color = color,
            style = priceStyle(size.fraction, FontWeight.SemiBold),
        )
    }
}
