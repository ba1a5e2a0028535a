package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.WorldBase
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.strings

// Dropdown that shows the current base city and lets the user pick another one.
@Composable
private fun BasePicker(world: World, baseId: String) {
    val c = Cp.colors
    val money = localMoney.current
    // The open flag survives recomposition and is reset on dismiss or after a pick.
    var open by remember { mutableStateOf(false) }
    // When baseId matches no city in the world, the picker renders nothing at all instead of
    // falling back to another city.
    val base = world.city(baseId) ?: return
    Box {
        // The whole row is one click target with a minimum height of 48dp. The clip comes before
        // clickable so the ripple stays inside the rounded shape.
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(CpRadius.hero))
                .border(1.dp, c.line, RoundedCornerShape(CpRadius.hero))
                .background(c.surface)
                .clickable(
                    onClickLabel = strings.worldChooseBase,
                    role = Role.DropdownList,
                ) { open = true }
                .padding(start = 12.dp, end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both icons pass a null content description because they are decorative. The text and
            // the click label with its dropdown role carry the meaning.
            Icon(Icons.Outlined.LocationOn, null, modifier = Modifier.size(18.dp), tint = c.ink)
            Text(
                text = strings.worldComparedWith(base.label),
                color = c.ink,
                style = Cp.type.label,
            )
            Icon(Icons.Outlined.ArrowDropDown, null, modifier = Modifier.size(20.dp), tint = c.ink)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The current base stays in the list and is marked in semibold. Picking it again still
            // calls WorldBase.set with the same id.
            for (city in world.cities) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = city.label,
                            fontWeight = if (city.id == baseId) FontWeight.SemiBold else null,
                        )
                    },
                    onClick = {
                        WorldBase.set(city.id)
                        open = false
                    },
                )
            }
        }
    }
}
