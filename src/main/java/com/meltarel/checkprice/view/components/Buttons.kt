/*
 * Provides the app's shared clickable controls in Compose: a pill button in several kinds, a
 * selectable chip, a segmented tab row and a round icon button. Each reads colours, type styles,
 * sizes and spacing from the Cp theme objects during composition, so it follows the current theme.
 * None of them keeps state of its own. Clicks and selections are reported through callbacks, and
 * the caller owns the selected value and must pass a new one for the look to change.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSize
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk

// ---------------------------------------------------------------------------
// Buttons, chips, segmented control
// ---------------------------------------------------------------------------

private val PillShape = RoundedCornerShape(50)

/** Pill button. Primary/Lime are tall unless compact; the other kinds use the touch height. Optional 20dp icon. */
@Composable
fun CpButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: CpButtonKind = CpButtonKind.Primary,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    compact: Boolean = false,
) {
    // The theme colour set is read once here and shared by all three button branches below.
    val c = Cp.colors
    // Only Primary and Lime count as tall, so Secondary, Text and Danger always get the touch
    // minimum.
    val tall = kind == CpButtonKind.Primary || kind == CpButtonKind.Lime
    // The compact flag overrides tall: Lime gets a primaryButton minimum by default but a touch
    // minimum when compact. Because heightIn sets only a minimum, a label that wraps can still
    // make the button taller.
    val height = if (compact) Modifier.heightIn(min = CpSize.touch)
    else Modifier.heightIn(min = if (tall) CpSize.primaryButton else CpSize.touch)
    // All button kinds share this padding, so their inner spacing is the same whichever Material
    // button is used.
    val padding = PaddingValues(horizontal = CpSpace.xl, vertical = CpSpace.s)

    // The content is built once and called inside whichever button the when below picks, so icon
    // and label layout match across kinds.
    val content: @Composable () -> Unit = {
        if (icon != null) {
            // A null description lets accessibility services skip the icon, so the label text
            // alone describes the button.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(CpSpace.s))
        }
        Text(text, style = Cp.type.button, textAlign = TextAlign.Center)
    }

    // Kinds are grouped by the Material button they map to, and within a group only the colours
    // differ.
    when (kind) {
        // Lime takes its content colour from the top-level limeInk value rather than from the
        // colour set.
        CpButtonKind.Primary, CpButtonKind.Lime -> Button(
            onClick = onClick,
            modifier = modifier.then(height),
            enabled = enabled,
            shape = PillShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (kind == CpButtonKind.Lime) c.lime else c.primary,
                contentColor = if (kind == CpButtonKind.Lime) limeInk else c.onPrimary,
            ),
            contentPadding = padding,
        ) { content() }

        // Secondary is the only outlined kind, drawn with a 1dp line border on the surface colour.
        CpButtonKind.Secondary -> OutlinedButton(
            onClick = onClick,
            modifier = modifier.then(height),
            enabled = enabled,
            shape = PillShape,
            colors = ButtonDefaults.outlinedButtonColors(containerColor = c.surface, contentColor = c.ink),
            border = BorderStroke(1.dp, c.line),
            contentPadding = padding,
        ) { content() }

        // Text and Danger share a borderless button, and Danger only switches the content colour
        // to c.danger.
        CpButtonKind.Text, CpButtonKind.Danger -> TextButton(
            onClick = onClick,
            modifier = modifier.then(height),
            enabled = enabled,
            shape = PillShape,
            colors = ButtonDefaults.textButtonColors(
                contentColor = if (kind == CpButtonKind.Danger) c.danger else c.ink
            ),
            contentPadding = padding,
        ) { content() }
    }
}

/** Chip with a filled selected state and an outlined unselected state. */
@Composable
fun CpChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: ImageVector? = null,
) {
    val c = Cp.colors
    val shape = RoundedCornerShape(CpRadius.card)
    // The minimum height is applied outside the 4dp vertical padding, so the visible and clickable
    // chip is at least 8dp shorter than CpSize.touch. Clipping before background and selectable
    // keeps both the fill and the ripple inside the rounded shape.
    val base = modifier
        .heightIn(min = CpSize.touch)
        .padding(vertical = 4.dp)
        .clip(shape)

    // A selected chip is a solid primary fill with no border, while an unselected chip gets a
    // surface fill and a 1dp border in the same shape.
    val filled = if (selected) base.background(c.primary)
    else base.background(c.surface).border(1.dp, c.line, shape)

    // With a trailing icon the chip is announced as a dropdown list, and otherwise as a checkbox.
    // The end padding also drops from 14dp to 8dp to make room for the icon.
    Row(
        modifier = filled
            .selectable(selected = selected, role = if (trailing != null) Role.DropdownList else Role.Checkbox, onClick = onClick)
            .padding(start = 14.dp, end = if (trailing != null) 8.dp else 14.dp, top = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Colour and weight switch with the selected flag so the label contrasts with the primary
        // fill.
        Text(
            text,
            style = Cp.type.rowTitle.copy(
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            ),
            color = if (selected) c.onPrimary else c.ink,
        )
        // The trailing icon is tinted like the text so both flip together on selection.
        if (trailing != null) {
            Icon(trailing, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (selected) c.onPrimary else c.ink)
        }
    }
}

/** Segmented control: surface2 track inset 4dp, selected option raised on a surface background. */
@Composable
fun CpSegmented(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = Cp.colors
    // The 4dp padding insets the options from the surface2 track, and selectableGroup tells
    // accessibility services the tabs belong together.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(c.surface2, RoundedCornerShape(CpRadius.hero))
            .padding(4.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // An option is highlighted only when its index equals selected, so an out-of-range value
        // such as -1 highlights nothing while every option stays clickable.
        options.forEachIndexed { i, label ->
            val sel = i == selected
            // A weight of 1f splits the width evenly whatever the label lengths: three options
            // each get a third of the width left after two 4dp gaps.
            val cell = Modifier.weight(1f).heightIn(min = 40.dp)
            // Unselected cells get no background so the track shows through. The shadow comes
            // before the background so it is drawn beneath the raised cell.
            val bg = if (sel) Modifier
                .shadow(1.dp, RoundedCornerShape(CpRadius.card))
                .background(c.surface, RoundedCornerShape(CpRadius.card))
            else Modifier
            // The cell only reports its index through onSelect, and the highlight moves only when
            // the caller passes a new selected value.
            Row(
                modifier = cell
                    .then(bg)
                    .clip(RoundedCornerShape(CpRadius.card))
                    .selectable(selected = sel, role = Role.Tab, onClick = { onSelect(i) })
                    .padding(horizontal = CpSpace.s, vertical = CpSpace.s),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Unselected labels use the muted colour and medium weight, while the selected one
                // is bold in ink.
                Text(
                    label,
                    style = Cp.type.caption.copy(
                        fontSize = 14.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                    ),
                    color = if (sel) c.ink else c.muted,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Round, icon-only button with a CpSize.touch box, a transparent container by default and a
 * required contentDescription, since it has no text label.
 */
@Composable
fun CpIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    container: Color = Color.Transparent,
    tint: Color = Cp.colors.ink,
) {
    // Clipping to a circle before background and clickable keeps both the container fill and the
    // ripple round.
    Box(
        modifier = modifier
            .size(CpSize.touch)
            .clip(RoundedCornerShape(50))
            .background(container)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 24dp icon is centred in the touch-sized box, leaving padding on all sides for the
        // touch target.
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(24.dp), tint = tint)
    }
}
