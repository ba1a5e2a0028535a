package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk

/**
 * The app's own dialog frame: an icon badge, a title, a body, a slot and an optional row of action
 * buttons. The slot ([content]) below the body is for callers that show more than text. When
 * neither [confirmText] nor [dismissText] is given, the button row itself is hidden.
 * With [dismissible] false, the back key and a tap outside do not close it. [confirmKind] sets the
 * confirm button's tone.
 *
 * @param title The dialog's title (accessibility: heading).
 * @param text The body, shown when given; null draws no body.
 * @param onDismiss Called on closing (the cancel button, the back key, a tap outside).
 * @param confirmText The confirm button's label; null draws no confirm button.
 * @param onConfirm Called when the confirm button is tapped.
 * @param dismissText The cancel button's label; null draws no cancel button. When it and [confirmText] are both null, the button row is left out.
 * @param icon The icon badge above the title; null shows the text alone.
 * @param dismissible Whether the back key and a tap outside may close it; true by default.
 * @param confirmKind The confirm button's tone; [CpButtonKind.Primary] by default.
 * @param content The slot below the body and above the button row; empty by default.
 */
@Composable
fun CpDialog(
    title: String,
    text: String?,
    onDismiss: () -> Unit,
    confirmText: String?,
    onConfirm: () -> Unit,
    dismissText: String? = null,
    icon: ImageVector? = null,
    dismissible: Boolean = true,
    confirmKind: CpButtonKind = CpButtonKind.Primary,
    content: @Composable () -> Unit = {},
) {
    val c = Cp.colors
    // Back press and outside taps close the dialog only when dismissible is true. The cancel
    // button calls onDismiss directly, so it still closes the dialog when dismissible is false.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
        ),
    ) {
        // The clip comes before the background so the surface gets rounded corners, and the
        // padding comes after it so the inset stays inside the surface colour.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface)
                .padding(CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (icon != null) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(CpRadius.card))
                        .background(c.lime),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = limeInk,
                    )
                }
            }
            Text(
                text = title,
                modifier = Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.title,
            )
            // A null body is skipped, and an empty string still takes a slot.
            if (text != null) {
                Text(
                    text = text,
                    color = c.muted,
                    style = Cp.type.body,
                )
            }
            // With the default empty slot nothing is emitted, so spacedBy adds no extra gap here.
            content()
            // When dismissText and confirmText are both null, the button row itself is left out.
            if (confirmText != null || dismissText != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = CpSpace.xs),
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The cancel button comes first and the End arrangement packs both buttons to
                    // the right, so the confirm button always sits rightmost. A lone button also
                    // sits at the right edge.
                    if (dismissText != null) {
                        CpButton(
                            text = dismissText,
                            onClick = onDismiss,
                            kind = CpButtonKind.Text,
                        )
                    }
                    if (confirmText != null) {
                        CpButton(
                            text = confirmText,
                            onClick = onConfirm,
                            kind = confirmKind,
                            compact = true,
                        )
                    }
                }
            }
        }
    }
}
