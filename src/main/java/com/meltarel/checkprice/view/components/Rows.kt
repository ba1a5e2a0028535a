package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSize
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.photoBg
import com.meltarel.checkprice.view.ui.theme.photoPlaceholder

/**
 * The product photo: a neutral tile behind a padded image area, with a calm glyph fallback.
 */
@Composable
fun ProductPhoto(imageUrl: String?, modifier: Modifier = Modifier, size: Dp = CpSize.productPhoto) {
    val c = Cp.colors
    val shape = RoundedCornerShape(CpRadius.tile)
    // Clip comes before background so the photo tile fills only the rounded shape. The border then
    // draws on that same shape.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(shape)
                .background(photoBg)
                .border(1.dp, c.line, shape),
        contentAlignment = Alignment.Center,
    ) {
        // The muted glyph shows for a missing or blank url, or a failed load.
        val glyph: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Inventory2,
                contentDescription = null,
                modifier = Modifier.size(size * 0.4f),
                tint = photoPlaceholder,
            )
        }
        // A null, empty or whitespace-only url skips the image request entirely and draws the
        // glyph straight away.
        if (imageUrl.isNullOrBlank()) {
            glyph()
        } else {
            // The glyph is passed only to the error slot, so a failed load ends on the same
            // fallback as a missing url.
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                // Inset so the image (even a transparent PNG/SVG) nests inside the tile.
                modifier = Modifier.padding(4.dp),
                error = { glyph() },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * A product row — photo, name, optional tag, price, and a store meta line. The whole row is one
 * button with an assembled, announce-once description.
 *
 * [note] is the optional pill text and [noteIsCheapest] colors it green; [trailingNote] is a green
 * bold badge. [actions] are exposed as custom accessibility actions so they aren't pointer-only.
 */
@Composable
fun ProductRow(
    name: String,
    imageUrl: String?,
    price: Double,
    shop: String,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    note: String? = null,
    noteIsCheapest: Boolean = false,
    actions: List<CustomAccessibilityAction> = emptyList(),
    trailingNote: String? = null,
) {
    val c = Cp.colors
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = CpSize.productRow)
                .clickable(onClick = onClick)
                .clearAndSetSemantics {
                    // This string is the only thing spoken for the row. The name, note, price and
                    // shop Texts below add nothing to accessibility, so the caller must include
                    // them in description.
                    contentDescription = description
                    role = Role.Button
                    // clearAndSetSemantics drops the click action that clickable added, so it has
                    // to be declared again here. Returning true reports the action as handled.
                    onClick { onClick(); true }
                    // Custom actions are set only when some exist, so an empty list adds nothing
                    // to the node.
                    if (actions.isNotEmpty()) customActions = actions
                }
                .padding(horizontal = CpSpace.l, vertical = CpSpace.m),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductPhoto(imageUrl)
        // Weight gives the name column all the width left after the photo and the price column.
        // The price keeps its natural width, and a long name wraps to two lines and then
        // ellipsizes.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(CpSpace.xs),
        ) {
            Text(
                text = name,
                color = c.ink,
                style = Cp.type.rowTitle,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The product's note + optional trailing badge.
            if (note != null || trailingNote != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // noteIsCheapest has an effect only when note is non-null. Otherwise it is
                    // ignored.
                    if (note != null) Pill(note, if (noteIsCheapest) PillTone.Good else PillTone.Quiet)
                    if (trailingNote != null) {
                        // Plain bold green text rather than a Pill.
                        Text(
                            text = trailingNote,
                            color = c.good,
                            style = Cp.type.caption.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                }
            }
        }
        // The price and the shop stack right-aligned, so prices in different rows line up on their
        // right edge.
        Column(horizontalAlignment = Alignment.End) {
            Price(price, size = PriceSize.M, bold = false)
            Text(shop, color = c.muted, maxLines = 1, style = Cp.type.caption)
        }
    }
}

/**
 * A shop row — letter mark, shop name (with a muted note) + updated time, and the price + its
 * above-the-cheapest difference. The "cheapest" row uses a light tint and a green difference; others
 * show the difference in muted.
 */
@Composable
fun ShopRow(
    shop: String,
    price: Double,
    diff: String,
    cheapest: Boolean,
    description: String,
    modifier: Modifier = Modifier,
    updated: String? = null,
    note: String? = null,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val c = Cp.colors
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = CpSize.shopRow)
                .background(if (cheapest) c.goodBg else Color.Transparent)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                // One merged, announce-once node: the shop, its note, the "updated" timestamp and the
                // price are one visual unit, so their separate Texts collapse to a single swipe. The
                // caller supplies [description] as the whole row's spoken value.
                .clearAndSetSemantics {
                    contentDescription = description
                    // selected is always written, so a false value is announced as not selected
                    // rather than left unset.
                    this.selected = selected
                    // Only when tappable, so it announces as a button, not inert text.
                    if (onClick != null) {
                        role = Role.Button
                        onClick { onClick(); true }
                    }
                }
                .padding(horizontal = CpSpace.l, vertical = CpSpace.s),
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shop mark
        Box(
            modifier = Modifier.size(36.dp).background(c.surface2, RoundedCornerShape(CpRadius.chip)),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) on an empty shop name gives an empty string, so the mark box renders blank
            // instead of failing. uppercase() is locale-invariant.
            Text(
                shop.take(1).uppercase(),
                color = c.ink,
                style = Cp.type.rowTitle.copy(fontWeight = FontWeight.ExtraBold),
            )
        }
        // Weight lets the name column shrink so the single-line shop name ellipsizes before it
        // pushes the price column.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(CpSpace.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    shop,
                    color = c.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = Cp.type.body.copy(fontWeight = FontWeight.SemiBold),
                )
                // The note is appended after the name with a middle-dot separator. It has no
                // maxLines, so it may wrap.
                if (note != null) Text("· $note", color = c.muted, style = Cp.type.caption)
            }
            if (updated != null) Text(updated, color = c.muted, style = Cp.type.caption)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
            Price(price, size = PriceSize.M, bold = false)
            Text(
                diff,
                color = if (cheapest) c.good else c.muted,
                style = Cp.type.caption.copy(fontWeight = FontWeight.Bold),
            )
        }
    }
}

/**
 * A surface card.
 *
 * No built-in elevation: the card is one flat surface with a 1dp border, not a drop shadow.
 */
@Composable
fun CpCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val c = Cp.colors
    val shape = RoundedCornerShape(CpRadius.card)
    // Content is placed in a Column, so several children passed in stack vertically inside the
    // card.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(shape)
                .background(c.surface)
                .border(1.dp, c.line, shape),
    ) {
        // Children are clipped to the card's rounded shape, so full-bleed rows and dividers don't
        // poke past the corners.
        content()
    }
}

/** A full-width 1dp line beneath a row. */
@Composable
fun RowDivider(modifier: Modifier = Modifier) =
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = 1.dp, max = 1.dp)
            .background(Cp.colors.line),
    )

/** An overline label, uppercased at render time and marked as a heading. */
@Composable
fun Overline(text: String, modifier: Modifier = Modifier) =
    Text(
        text = text.uppercase(),
        modifier = modifier.semantics { heading() },
        color = Cp.colors.muted,
        style = Cp.type.overline,
    )
