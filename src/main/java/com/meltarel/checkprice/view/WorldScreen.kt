package com.meltarel.checkprice.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.meltarel.checkprice.model.CityComparison
import com.meltarel.checkprice.model.World
import com.meltarel.checkprice.model.WorldBase
import com.meltarel.checkprice.model.WorldCity
import com.meltarel.checkprice.model.WorldRepository
import com.meltarel.checkprice.model.compare
import com.meltarel.checkprice.view.components.Pill
import com.meltarel.checkprice.view.components.PillTone
import com.meltarel.checkprice.view.ui.theme.strings

private const val MIN_SHARED = 20 // fewest matched items for a city to be compared

/** City name localized by id. */
internal val WorldCity.label: String
    get() = strings.cityName(id, name)

/** A comparison to the base as a spoken sentence. */
private fun spokenComparison(c: CityComparison): String {
    val s = strings
    return when {
        c.isBase -> s.worldBaseSpoken
        // Negative means cheaper; the magnitude is passed, so -12 reads as 12.
        c.percent < 0 -> s.worldCheaper(c.city.name, -c.percent, c.base.name)
        c.percent > 0 -> s.worldDearer(c.city.name, c.percent, c.base.name)
        else -> s.worldSame(c.city.name, c.base.name)
    }
}

@Composable
internal fun PercentPill(percent: Int, isBase: Boolean) {
    // The base is tested first, so it shows its own label whatever its percent.
    if (isBase) Pill(strings.worldBase, PillTone.Quiet)
    else if (percent < 0) Pill("−${-percent}%", PillTone.Good)
    else if (percent > 0) Pill("+${percent}%", PillTone.Warn)
    else Pill("0%", PillTone.Quiet)
}

/** Loads the world and the chosen base city (defaulting to Tbilisi). */
@Composable
private fun rememberWorld(): Pair<World, String>? {
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        WorldBase.init(context)
        WorldRepository.load(context)
    }
    // Returns null until the repository has a world, so callers render nothing while loading.
    val world = WorldRepository.world.collectAsState().value ?: return null
    val saved = WorldBase.id.collectAsState().value
    // An unknown base falls back to Tbilisi.
    val base = saved.takeIf { world.city(it) != null } ?: "tbilisi"
    return world to base
}

/**
 * Null results from compare are dropped, and cities sharing fewer than MIN_SHARED items are
 * hidden, except the base, which is always kept.
 */
private fun World.comparisons(baseId: String) =
    cities.mapNotNull { compare(this, baseId, it.id) }
        .filter { it.isBase || it.matched >= MIN_SHARED }
        .sortedBy { it.index }
