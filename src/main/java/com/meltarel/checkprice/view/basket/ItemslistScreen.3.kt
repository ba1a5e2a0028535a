package com.meltarel.checkprice.view.basket

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddLocationAlt
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.meltarel.checkprice.model.Branch
import com.meltarel.checkprice.model.NearestBranch
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.TravelMode
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import java.util.Locale

/** Zerbāles distances uzraksts: reālie km + reālais ceļa laiks. */
private fun distanceText(n: NearestBranch): String {
    // Zem 1 km — metri, noapaļoti uz leju līdz 10 m (vismaz 10 m)
    fun length(km: Double): String =
        if (km < 1.0) {
            // Truncates to whole tens of metres with a 10 m floor: 0.347 km gives 340 m, and 0.004
            // km gives 0, shown as 10 m.
            strings.meters(((100 * km).toInt() * 10).coerceAtLeast(10))
        } else {
            // Locale.ROOT keeps a decimal point whatever the device locale, so 12.34 km becomes
            // "12.3".
            strings.kilometers(String.format(Locale.ROOT, "%.1f", km))
        }

    val r = n.route
    // Without a route, the straight-line distance is shown instead.
    if (r == null) return strings.straightLine(length(n.straightKm))
    // Whole minutes, rounded down, never below 1, so a 30 s route shows 1 min.
    val min = (r.seconds / 60).toInt().coerceAtLeast(1)
    val km = length(r.meters / 1000)
    // This when must cover every TravelMode.
    return when (r.mode) {
        TravelMode.Walk -> strings.walkRoute(min, km)
        TravelMode.Drive -> strings.driveRoute(min, km)
    }
}

/** Filiāles nosaukums; ja ir adrese, rāda to. */
private fun branchLabel(b: Branch): String = b.address.ifBlank { b.name }

/**
 * Izvēlētās vietas rinda: teksts lapas teksta krāsā (kontrasts).
 */
@Composable
private fun PlaceRow(
    place: Place?,
    usingGps: Boolean,
    onChange: () -> Unit,
) {
    val c = Cp.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable(onClick = onChange)
            .padding(horizontal = CpSpace.L, vertical = CpSpace.M),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.M),
    ) {
        // The add-place icon, hint and "choose" action appear only when there is neither a chosen
        // place nor GPS.
        Icon(
            if (place == null && !usingGps) Icons.Outlined.AddLocationAlt else Icons.Outlined.Place,
            null,
            tint = c.ink,
        )
        // The weight gives the text the leftover width, so a long label ellipsizes and the
        // trailing action stays visible.
        Column(Modifier.weight(1f)) {
            // A chosen place's label takes precedence over GPS.
            Text(
                place?.label ?: if (usingGps) strings.myLocation else strings.setPlace,
                style = Cp.type.emphasis,
                color = c.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (place == null && !usingGps) {
                Text(strings.setPlaceHint, style = Cp.type.caption, color = c.muted)
            }
        }
        Text(
            if (place == null && !usingGps) strings.choose else strings.change,
            style = Cp.type.label,
            color = c.ink,
        )
    }
}
