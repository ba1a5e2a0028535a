package com.meltarel.checkprice.view.basket

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.Money
import com.meltarel.checkprice.model.PlannedItem
import com.meltarel.checkprice.model.ShopLink
import com.meltarel.checkprice.model.displayName
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.ProductPhoto
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

private fun shopHeaderSemantics(
    name: String,
    count: Int,
    money: Money,
    total: Double,
    sem: SemanticsPropertyReceiver,
) = sem.apply {
    val s = strings
    // TalkBack reads the header as a single label (name, item count, spoken total) and treats it
    // as a heading.
    contentDescription = "$name, ${s.itemsCount(count)}, ${money.spoken(total)}"
    heading()
}

private fun openShopLink(context: Context, link: ShopLink) {
    // NEW_TASK lets this start from a Context that is not an Activity.
    val view = Intent(Intent.ACTION_VIEW, Uri.parse(link.url))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // For Glovo links, pin the intent to the default browser (unless the
    // system chooser is what resolves).
    if (link.service == "glovo") {
        // Probes which activity handles a plain https link, so the Glovo link opens in that
        // browser rather than in whatever app claims the link.
        val glovo = context.packageManager
            .resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")), PackageManager.MATCH_DEFAULT_ONLY)
        // If the probe returns the "android" package, no default is set, so the package stays
        // unset and the user gets to choose.
        glovo?.activityInfo?.packageName
            ?.takeIf { it != "android" }
            ?.let { view.setPackage(it) }
    }
    // If the pinned package fails, retry without it.
    runCatching { context.startActivity(view) }.onFailure {
        // A failure of this second attempt is swallowed, so a tap with no handler at all does
        // nothing.
        runCatching { context.startActivity(view.setPackage(null)) }
    }
}

// A basket line: product image · name (×qty) · line total · remove.
// Tapping opens the detail page; the trailing icon removes from the basket.
@Composable
internal fun BasketRow(
    planned: PlannedItem,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    val c = Cp.colors
    val s = strings
    val money = LocalMoney.current
    val item = planned.item
    val name = item.name.displayName()
    // The 56dp minimum keeps a one-line row as tall as a two-line one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(start = CpSpace.m, top = CpSpace.xs, end = CpSpace.xs, bottom = CpSpace.xs),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tappable part (image/name/total) opens the detail page; its
        // children's semantics are replaced by a single row label.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(CpRadius.chip))
                .clickable(onClick = onOpen)
                .clearAndSetSemantics {
                    basketRowSemantics(name, item, money, planned, onOpen, this)
                },
            horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProductPhoto(item.imageUrl, size = 40.dp)

            // Name with the quantity suffix, capped at two lines.
            Text(
                text = name + if (item.quantity > 1) "  × ${item.quantity}" else "",
                modifier = Modifier.weight(1f),
                color = c.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = Cp.type.body.copy(fontSize = 15.sp, lineHeight = 19.sp),
            )

            // The line total.
            Text(
                text = money.format(planned.total),
                color = c.ink,
                style = Cp.type.body.copy(fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum"),
            )
        }
        // The remove button sits outside the clickable Row, so it keeps its own tap target and
        // label instead of being cleared with the row's semantics.
        CpIconButton(
            icon = Icons.Outlined.DeleteOutline,
            contentDescription = s.removeItemNamed(name),
            onClick = onRemove,
            tint = c.muted,
        )
    }
}
