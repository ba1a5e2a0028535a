/*
 * Draws a bottom tab bar from a filtered list of NavTab entries, one selectable column per tab,
 * and reports taps through onSelect. The caller owns the selected tab and passes it back in, so
 * the bar keeps no state of its own. Scan is drawn as a raised lime disc, and every other tab as
 * an icon pill filled with primary while selected. Basket also gets a count badge. Each tab's
 * semantics are replaced by a single description, which for Basket includes the count when it is
 * positive.
 */
package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.limeInk

/**
 * Persistent bottom-tab bar. With [showWorld]=false the World tab is hidden.
 */
@Composable
fun BottomNav(
    selected: NavTab,
    onSelect: (NavTab) -> Unit,
    modifier: Modifier = Modifier,
    basketCount: Int = 0,
    showWorld: Boolean = false,
) {
    val colors = Cp.colors
    // When showWorld is true, every entry is kept; when it is false, only World is dropped. Tabs
    // appear in NavTab.entries declaration order.
    val tabs = NavTab.entries.filter { showWorld || it != NavTab.World }
    // Background and the hairline come before navigationBarsPadding, so the surface colour and the
    // top line cover the system-bar inset too. heightIn sits after the padding, so the 64dp
    // minimum applies to the content above the inset. selectableGroup marks the row as one group
    // of mutually exclusive choices.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.surface)
            .drawBehind {
                // Hairline top border in `line`.
                drawLine(
                    color = colors.line,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .navigationBarsPadding()
            .heightIn(min = 64.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabs.forEach { tab ->
            val isSelected = tab == selected
            // With basketCount 3 this reads "Basket, 3 items", and with zero or a negative count
            // it falls back to the label. The spoken count is not capped: 12 reads "Basket, 12
            // items" while the badge shows "9+".
            val a11y = if (tab == NavTab.Basket && basketCount > 0) {
                "Basket, $basketCount items"
            } else {
                tab.label
            }
            // weight(1f) splits the row width equally among the visible tabs. Because
            // clearAndSetSemantics discards the children's semantics, the icons pass a null
            // contentDescription, and the visible labels are not read separately.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .heightIn(min = 56.dp)
                        .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(tab) })
                        // A single merged accessible name for the whole tab; visuals unchanged.
                        .clearAndSetSemantics { contentDescription = a11y },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Scan gets a lime disc lifted up out of the row.
                if (tab == NavTab.Scan) {
                    // The -10dp offset moves the disc up without changing its measured size, so it
                    // rises past the row's top edge. shadow comes before clip, so the elevation
                    // shadow follows the circle instead of being cut off.
                    Box(
                        modifier =
                            Modifier
                                .offset(y = (-10).dp)
                                .shadow(elevation = 4.dp, shape = CircleShape)
                                .size(56.dp)
                                .clip(CircleShape)
                                .background(colors.lime),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = tab.icon,
                            contentDescription = null,
                            modifier = Modifier.size(26.dp),
                            tint = limeInk,
                        )
                    }
                    // The -6dp offset pulls the label up after the lifted disc. Scan's disc and
                    // bold label look the same whether or not Scan is selected.
                    Text(
                        text = tab.label,
                        modifier = Modifier.offset(y = (-6).dp),
                        style = Cp.type.caption.copy(fontWeight = FontWeight.Bold),
                        color = colors.ink,
                    )
                } else {
                    // Icon pill — primary fill when active.
                    Box(contentAlignment = Alignment.TopStart) {
                        // The inactive fill is the same surface colour as the bar, so only the
                        // selected tab shows a visible pill.
                        Box(
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(CpRadius.box))
                                    .background(if (isSelected) colors.primary else colors.surface)
                                    .padding(horizontal = 16.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Icon(
                                imageVector = tab.icon,
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                // Active rides onPrimary; inactive rides neutral ink.
                                tint = if (isSelected) colors.onPrimary else colors.ink,
                            )
                        }
                        // Basket count badge, capped at "9+".
                        if (tab == NavTab.Basket && basketCount > 0) {
                            // The outer Box is sized by the pill, so TopEnd puts the badge on the
                            // pill's top-right corner, then nudges it 6dp left and 4dp up. The
                            // badge overlaps the pill rather than widening the tab.
                            Box(
                                modifier =
                                    Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = (-6).dp, y = (-4).dp)
                                        .size(18.dp)
                                        .clip(CircleShape)
                                        .background(colors.ink),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Counts 1 to 9 show as the digit, and 10 or more show "9+". The
                                // text is surface-coloured on an ink disc, the reverse of the
                                // normal palette.
                                Text(
                                    text = if (basketCount > 9) "9+" else basketCount.toString(),
                                    style =
                                        Cp.type.caption.copy(
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold,
                                        ),
                                    color = colors.surface,
                                )
                            }
                        }
                    }
                    // A selected label is bold in ink, and an unselected one is medium weight in
                    // the muted colour.
                    Text(
                        text = tab.label,
                        modifier = Modifier.padding(top = 2.dp),
                        style =
                            Cp.type.caption.copy(
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            ),
                        color = if (isSelected) colors.ink else colors.muted,
                    )
                }
            }
        }
    }
}
