package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings

/** Callout telling that the chosen plan is already the cheapest. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.CheapestBannerSlot(
    chosen: com.meltarel.checkprice.model.BasketPlan,
    c: com.meltarel.checkprice.view.ui.theme.CpColors,
) {
    // A plan with exactly one shop gets the one-shop wording; any other shop count gets the
    // general text. The text colour is the fixed limeInk, not taken from c, while the background
    // comes from c.lime.
    Text(
        if (chosen.shops.size == 1) strings.alreadyCheapestOneShop else strings.alreadyCheapest,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.lime)
            .padding(horizontal = CpSpace.l, vertical = 14.dp),
        color = limeInk,
        style = Cp.type.body.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp),
    )
}
