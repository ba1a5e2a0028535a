/*
 * Provides the city chip, the city picker bottom sheet and the first-run location prompts, which
 * work together through shared state rather than parameters. CityLabel and the dialogs in
 * CityQuestions open the sheet by setting the shared CityPanel.open flag, and CityPanelSheet
 * collects that flag to decide whether to draw itself. The chosen city moves the other way: sheet
 * rows, location detection and the confirm dialog write the id through AppCity.set, and each
 * composable here reads it back from AppCity.id. CityQuestions runs AppCity.init first, so the
 * persisted asked and declined flags are restored before it reads them.
 */
package com.meltarel.checkprice.view

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.City
import com.meltarel.checkprice.model.WorldRepository
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.components.CpDialog
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import com.meltarel.checkprice.model.CITIES_GEO
import com.meltarel.checkprice.model.availableCities
import kotlinx.coroutines.launch

/** Chip showing the current city and the local currency symbol; tap opens the picker. */
@Composable
fun CityLabel() {
    val colors = Cp.colors
    val cityId by AppCity.id.collectAsState()
    // An id that matches no entry falls back to the first city, so the chip always has a name to
    // show; this needs CITIES_GEO to be non-empty, because first() throws on an empty list.
    val city = CITIES_GEO.firstOrNull { it.id == cityId } ?: CITIES_GEO.first()
    val money = LocalMoney.current
    // The 48dp minimum height keeps the chip a usable touch target even though its icons are only
    // 18 to 20dp.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(CpRadius.hero))
            .border(1.dp, colors.line, RoundedCornerShape(CpRadius.hero))
            .background(colors.surface)
            .clickable(
                role = Role.Button,
                onClickLabel = strings.chooseCity,
            ) { CityPanel.open.value = true }
            .padding(start = 12.dp, end = 8.dp),
    ) {
        // Both icons have a null contentDescription, so a screen reader announces only the text
        // and the click label.
        Icon(
            imageVector = Icons.Outlined.LocationOn,
            contentDescription = null,
            tint = colors.ink,
            modifier = Modifier.size(18.dp),
        )
        // The text shows the localized city name plus the current display currency symbol, for
        // example a name followed by " · " and a symbol such as "€".
        Text(
            text = strings.cityName(city.id, city.name) + " · " + money.currency.symbol,
            style = Cp.type.label,
            color = colors.ink,
        )
        Icon(
            imageVector = Icons.Outlined.ArrowDropDown,
            contentDescription = null,
            tint = colors.ink,
            modifier = Modifier.size(20.dp),
        )
    }
}

/** City picker sheet; also lists the live currency rates. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class, ExperimentalLayoutApi::class)
@Composable
fun CityPanelSheet() {
    val open by CityPanel.open.collectAsState()
    // Returning early removes the rest of this body from composition, so the remembered finding
    // and findResult values are dropped and start fresh each time the sheet reopens.
    if (!open) return
    val colors = Cp.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cityId by AppCity.id.collectAsState()
    val money = LocalMoney.current
    // Before world data is loaded the value is null and orEmpty gives an empty rates map, so the
    // chips and the rate row render nothing.
    val rates = WorldRepository.world.collectAsState().value?.rates.orEmpty()
    // finding disables the locate button and swaps its label while a detection coroutine runs.
    var finding by remember { mutableStateOf(false) }
    var findResult by remember { mutableStateOf<String?>(null) }
    // This callback runs only after the system permission dialog returns; a denial leaves the
    // sheet unchanged, without an error message.
    val location = rememberPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION) { granted ->
        if (granted) {
            scope.launch {
                finding = true
                findResult = null
                // detect returns null when no city is found, and findResult then shows a note
                // under the button instead of changing the selection.
                val city = AppCity.detect(context)
                if (city != null) {
                    AppCity.set(city.id)
                } else {
                    findResult = strings.cityNotFound
                }
                // finding is reset on both branches, so the button is enabled again after a
                // success or a miss.
                finding = false
            }
        }
    }

    // Dismissing the sheet by swipe or scrim only clears the shared flag; the sheet disappears on
    // the next recomposition through the early return above.
    ModalBottomSheet(
        onDismissRequest = { CityPanel.open.value = false },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.surface,
    ) {
        // The column scrolls because the city list and the rate chips can be taller than the
        // screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = CpSpace.xl, end = CpSpace.xl, bottom = CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(CpSpace.m),
        ) {
            Text(strings.yourCity, style = Cp.type.title, color = colors.ink, modifier = Modifier.semantics { heading() })
            Text(strings.cityNote, style = Cp.type.bodyS, color = colors.muted)

            // Taps are ignored while finding is true because enabled is false, which stops a
            // second detection from starting over the first.
            CpButton(
                text = if (finding) strings.findingCity else strings.findWithLocation,
                onClick = {
                    findResult = null
                    if (location.status.isGranted) {
                        // With permission already granted, detection starts right away with the
                        // same steps as the permission callback above.
                        scope.launch {
                            finding = true
                            findResult = null
                            val city = AppCity.detect(context)
                            if (city != null) {
                                AppCity.set(city.id)
                            } else {
                                findResult = strings.cityNotFound
                            }
                            finding = false
                        }
                    } else {
                        // Without permission, detection waits for the callback passed to
                        // rememberPermissionState to receive the result.
                        location.launchPermissionRequest()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                kind = CpButtonKind.Secondary,
                icon = Icons.Outlined.MyLocation,
                enabled = !finding,
            )
            findResult?.let { Text(it, style = Cp.type.small, color = colors.muted) }

            // selectableGroup, together with each row's RadioButton role, lets accessibility
            // services treat the rows as one single-choice group.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.selectableGroup()) {
                // The city list depends on the loaded world data.
                val world by WorldRepository.world.collectAsState()
                // availableCities() is recomputed only when the world value changes; world serves
                // only as the remember key and is not passed in.
                val cities = remember(world) { availableCities() }
                cities.forEach { c ->
                    CityRow(
                        city = c,
                        selected = c.id == cityId,
                        onClick = { AppCity.set(c.id) },
                    )
                }
            }

            // Live currency rates.
            Overline(strings.currencyTitle, Modifier.padding(top = CpSpace.s))
            // Display-currency chips; a tap changes every price.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(CpSpace.s)) { CityCurrencyChips(rates, money) }
            // This second row lists the raw rates, one label per entry, while the chips above set
            // which currency is displayed.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(CpSpace.s)) {
                // Each entry is destructured into its code and rate and printed as "code rate"
                // using the rate's default string form.
                rates.forEach { (code, rate) -> Text("$code $rate", style = Cp.type.label, color = Cp.colors.ink) }
            }
        }
    }
}

/**
 * Draws one selectable city line: a hand-drawn radio indicator, the localized name, and the
 * country with its currency.
 */
@Composable
private fun CityRow(city: City, selected: Boolean, onClick: () -> Unit) {
    val colors = Cp.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(CpRadius.tile))
            .selectable(selected, onClick = onClick, role = Role.RadioButton)
            .padding(horizontal = 4.dp),
    ) {
        // The outer 22dp ring uses ink when selected and muted otherwise; the 10dp inner dot is
        // drawn only for the selected row.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .border(2.dp, if (selected) colors.ink else colors.muted, CircleShape),
        ) {
            if (selected) Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(colors.ink))
        }
        // weight(1f) lets the text column take the width that remains after the indicator, so long
        // names wrap instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            // The selected city is set in bold and the others in medium weight, which adds a
            // second cue besides the radio dot.
            Text(strings.cityName(city.id, city.name), style = Cp.type.body.copy(fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium), color = colors.ink)
            Text("${city.country} · ${city.currency}", style = Cp.type.caption, color = colors.muted)
        }
    }
}

/**
 * First-run city detection and following. Decides what, if anything, to show:
 *  - not asked yet → one-shot "find my city?" dialog
 *  - asked, not declined and location granted → detect silently and, if the
 *    detected city differs, ask "you moved to X?"
 *  - an explicit detection that finds nothing → "city not found" dialog
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CityQuestions() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cityId by AppCity.id.collectAsState()
    var showAsk by remember { mutableStateOf(false) }           // first-run one-shot
    var found by remember { mutableStateOf<City?>(null) }       // detected city to confirm
    var moved by remember { mutableStateOf(false) }             // found while following
    var cityNotFound by remember { mutableStateOf(false) }

    // travel = silent follow: stays quiet on failure and only asks when the city changed.
    suspend fun detectAndAsk(travel: Boolean) {
        val city = AppCity.detect(context)
        if (city == null) {
            if (!travel) {
                AppCity.markAsked()
                cityNotFound = true
            }
        } else if (!travel || city.id != cityId) {
            found = city
            // moved records which path found the city, so the confirm dialog can choose between
            // the "moved" wording and the first-find wording.
            moved = travel
        }
    }

    val location = rememberPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION) { granted ->
        if (granted) scope.launch { detectAndAsk(travel = false) }
        else AppCity.decline()
    }

    // Keyed on Unit, this runs once each time CityQuestions enters composition.
    LaunchedEffect(Unit) {
        AppCity.init(context)          // restore persisted state
        // When asked is true and follow is declined or permission is missing, no branch matches
        // and nothing is shown.
        when {
            !AppCity.asked -> showAsk = true                                  // first run → one-shot
            !AppCity.declined && AppCity.hasPermission(context) -> {          // following, no prompt
                detectAndAsk(travel = true)
            }
        }
    }

    // Both buttons hide the dialog first, so it cannot show again in this composition whatever the
    // outcome.
    if (showAsk) {
        CpDialog(
            title = strings.findCityTitle,
            text = strings.findCityText,
            confirmText = strings.useMyLocation,
            onConfirm = {
                showAsk = false
                if (AppCity.hasPermission(context)) scope.launch { detectAndAsk(travel = false) }
                else location.launchPermissionRequest()
            },
            dismissText = strings.chooseMyself,
            onDismiss = { showAsk = false; AppCity.decline() },
            icon = Icons.Outlined.MyLocation,
        )
    }

    // Confirming marks the question as asked and applies the city. Dismissing records a decline;
    // it opens the picker only for a first find (moved false) so the user can pick by hand, while
    // dismissing a "moved" prompt just keeps the current city.
    found?.let { city ->
        CpDialog(
            title = if (moved) strings.movedTitle(strings.cityName(city.id, city.name)) else strings.areYouIn(strings.cityName(city.id, city.name)),
            text = if (moved) strings.movedText(strings.cityName(city.id, city.name)) else strings.foundText(strings.cityName(city.id, city.name)),
            confirmText = strings.yesCity(strings.cityName(city.id, city.name)),
            onConfirm = { found = null; AppCity.markAsked(); AppCity.set(city.id) },
            dismissText = if (moved) strings.stay else strings.noChoose,
            onDismiss = { found = null; AppCity.decline(); CityPanel.open.value = !moved },   // first find rejected → pick by hand
            icon = Icons.Outlined.LocationOn,
        )
    }

    // The confirm label reuses strings.chooseCity with its first character upper-cased, and
    // confirming opens the picker sheet through the shared flag.
    if (cityNotFound) {
        CpDialog(
            title = strings.cityNotFoundTitle,
            text = strings.cityNotFound,
            confirmText = strings.chooseCity.replaceFirstChar { it.uppercase() },
            onConfirm = { cityNotFound = false; CityPanel.open.value = true },
            onDismiss = { cityNotFound = false },
        )
    }
}
