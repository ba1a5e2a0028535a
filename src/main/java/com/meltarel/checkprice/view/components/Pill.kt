/*
 * Renders a short bold caption whose colors come from a PillTone: the tone picks a foreground and
 * background pair from the theme, and every tone except Neutral wraps the text in a rounded,
 * padded background.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.limeInk

@Composable
fun Pill(
    text: String,
    tone: PillTone,
    modifier: Modifier = Modifier,
) {
    val c = Cp.colors
    // Neutral has no chip (text only); the other tones get a background and padding.
    val (fg, bg) = when (tone) {
        PillTone.Good -> c.good to c.goodBg
        PillTone.Warn -> c.warn to c.warnBg
        // Lime pairs the lime fill with limeInk, a top-level theme color rather than a member of
        // Cp.colors.
        PillTone.Lime -> limeInk to c.lime
        PillTone.Neutral -> c.muted to Color.Transparent
        PillTone.Quiet -> c.muted to c.surface2
    }
    val chip = if (tone == PillTone.Neutral) {
        Modifier
    } else {
        Modifier
            .background(bg, RoundedCornerShape(CpRadius.chip))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    }
    // The caller's modifier comes first and the chip after it, so any padding the caller adds sits
    // outside the colored background.
    Text(
        text = text,
        modifier = modifier.then(chip),
        color = fg,
        style = Cp.type.caption.copy(fontWeight = FontWeight.Bold),
    )
}
