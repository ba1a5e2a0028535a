/*
 * Renders the settings page: a back header, a scrolling radio list of languages, a city row with
 * its currency, a location switch and a static about line. Display values are read from the shared
 * objects `LanguageSetting`, `AppCity`, `CityLoad` and `LocalMoney`. Every change goes back out
 * through calls rather than being kept here: `LanguageSetting.set`, `CityPanel.open`,
 * `AppCity.setLocationEnabled` and `popBackStack`. The only local state is the `locationOn` flag,
 * which the row toggle and the permission callback keep in step.
 */
package com.meltarel.checkprice.view

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.navigation.NavHostController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.meltarel.checkprice.DB.CityLoad
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.components.CpCard
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.LANGUAGES
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Settings: the app-wide language as a radio list, the current city
 * readout with its currency, and the location toggle.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun SettingsScreen(navHostController: NavHostController) {
    val colors = Cp.colors
    val context = LocalContext.current
    val money = LocalMoney.current
    // Collecting the flow makes the city row recompose whenever the selected city id changes;
    // `AppCity.city.name` is read directly further down and is not observed itself.
    val cityId by AppCity.id.collectAsState()
    // A nullable progress value: while it is null the loading line is hidden, and any non-null
    // value is shown beneath the language note.
    val loading by CityLoad.progress.collectAsState()

    // The initial value is computed only when the screen first enters composition: on only if
    // location was not declined and permission is already held. After that, only the toggle and
    // the permission callback change it.
    var locationOn by remember {
        mutableStateOf(!AppCity.declined && AppCity.hasPermission(context))
    }
    // The callback runs once the user answers the system dialog, so a denial leaves the switch off
    // and passes false on to `AppCity`, while a grant turns both on.
    val locationPermission = rememberPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION) { granted ->
        locationOn = granted
        AppCity.setLocationEnabled(granted)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
    ) {
        // Header row with status bar padding, so the back button and title sit below the system
        // bar while the content column below scrolls on its own.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = CpSpace.xs, vertical = CpSpace.s),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Popping the back stack returns to whichever destination opened settings.
            CpIconButton(
                icon = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = strings.backContentDescription,
                onClick = { navHostController.popBackStack() }
            )
            Text(
                text = strings.settings,
                style = Cp.type.title,
                color = colors.ink,
                modifier = Modifier.semantics { heading() }
            )
        }

        // All sections share one vertical scroll and the same small gap between items; the large
        // bottom padding keeps the last line clear of the screen edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = CpSpace.l, end = CpSpace.l, bottom = CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(CpSpace.s)
        ) {
            // ── Language ────────────────────────────────────────
            Overline(text = strings.language, modifier = Modifier.padding(start = 4.dp, top = CpSpace.s))
            Text(
                text = strings.languageNote,
                style = Cp.type.small,
                color = colors.muted,
                modifier = Modifier.padding(horizontal = 4.dp)
            )
            // The progress value is handed to `strings.loadingLanguage` for formatting, so the
            // wording lives with the other localized strings.
            loading?.let { progress ->
                Text(
                    text = strings.loadingLanguage(progress),
                    style = Cp.type.small,
                    color = colors.muted,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }
            // `selectableGroup` lets accessibility services announce the rows below as one set of
            // radio choices.
            CpCard(modifier = Modifier.selectableGroup()) {
                // A divider goes before every row except the first, so three languages yield two
                // dividers.
                LANGUAGES.forEachIndexed { index, language ->
                    if (index > 0) RowDivider(Modifier.padding(horizontal = CpSpace.l))
                    // A row counts as selected when its code matches the stored language code; the
                    // click handler only calls `LanguageSetting.set` and does not mark anything
                    // itself.
                    val selected = language.code == LanguageSetting.code
                    // The whole row, at least 52dp tall, is the tap target with a radio button
                    // role, so the drawn circle needs no handler of its own.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .selectable(
                                selected = selected,
                                role = Role.RadioButton,
                                onClick = { LanguageSetting.set(language.code) }
                            )
                            .padding(horizontal = CpSpace.l),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CpSpace.m)
                    ) {
                        // A hand-drawn radio: a 22dp ring whose border uses the ink colour when
                        // selected and the muted colour otherwise.
                        Box(
                            modifier = Modifier
                                .size(22.dp)
                                .clip(CircleShape)
                                .border(2.dp, if (selected) colors.ink else colors.muted, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // The filled 10dp inner dot appears only in the selected row.
                            if (selected) {
                                Box(
                                    modifier = Modifier
                                        .size(10.dp)
                                        .clip(CircleShape)
                                        .background(colors.ink)
                                )
                            }
                        }
                        // Each language is listed by its native name, in bold when selected and
                        // medium weight otherwise.
                        Text(
                            text = language.nativeName,
                            style = Cp.type.body.copy(
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                            ),
                            color = colors.ink
                        )
                    }
                }
            }
            // The names note appears only while the chosen language code is something other than
            // "en".
            if (LanguageSetting.code != "en") {
                Text(
                    text = strings.namesNote,
                    style = Cp.type.small,
                    color = colors.muted,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }

            // ── City & location ─────────────────────────────────
            Overline(text = strings.cityAndCurrency, modifier = Modifier.padding(start = 4.dp, top = CpSpace.l))
            // Tapping the city row sets the shared `CityPanel.open` flag to true; this screen does
            // not itself display the panel.
            CpCard {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .clickable(role = Role.Button) { CityPanel.open.value = true }
                        .padding(horizontal = CpSpace.l),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.m)
                ) {
                    Icon(Icons.Outlined.LocationOn, contentDescription = null, tint = colors.ink)
                    // The row's text is the localized city name, a middle dot, then the currency
                    // symbol and code; a currency with symbol "€" and code "EUR" ends the text
                    // with "· € EUR".
                    Text(
                        text = "${strings.cityName(cityId, AppCity.city.name)} · ${money.currency.symbol} ${money.currency.code}",
                        style = Cp.type.body.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.ink,
                        modifier = Modifier.weight(1f)
                    )
                    // Both icons are decorative and have a null description, because the text
                    // already labels the row.
                    Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = colors.muted)
                }
                RowDivider(Modifier.padding(horizontal = CpSpace.l))
                // The whole row acts as the switch, with a Switch role and a minimum height of
                // 64dp.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 64.dp)
                        .toggleable(
                            value = locationOn,
                            role = Role.Switch,
                            onValueChange = { on ->
                                // Turning on without permission asks for it first; the
                                // permission callback then updates the state.
                                if (on && !AppCity.hasPermission(context)) {
                                    // When turning on without permission, `locationOn` is left
                                    // unchanged here; the permission callback sets it once the
                                    // user answers.
                                    locationPermission.launchPermissionRequest()
                                } else {
                                    // Turning off, or turning on with permission already held,
                                    // takes effect at once; turning off calls
                                    // `setLocationEnabled(false)` and does not touch the
                                    // permission.
                                    locationOn = on
                                    AppCity.setLocationEnabled(on)
                                }
                            }
                        )
                        .padding(horizontal = CpSpace.l, vertical = CpSpace.s),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(CpSpace.m)
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = strings.locationDetection,
                            style = Cp.type.body.copy(fontWeight = FontWeight.SemiBold),
                            color = colors.ink
                        )
                        // The subtitle follows the local flag, so it changes together with the
                        // switch.
                        Text(
                            text = if (locationOn) strings.locationOn else strings.locationOff,
                            style = Cp.type.caption,
                            color = colors.muted
                        )
                    }
                    // A null `onCheckedChange` makes the switch display-only, so taps reach the
                    // row's toggleable handler and the permission check cannot be skipped.
                    Switch(
                        checked = locationOn,
                        onCheckedChange = null,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = colors.surface,
                            checkedTrackColor = colors.ink
                        )
                    )
                }
            }

            // ── About ───────────────────────────────────────────
            Overline(text = strings.about, modifier = Modifier.padding(start = 4.dp, top = CpSpace.l))
            // The about line joins a fixed app name, a literal formatted by `strings.appVersion`
            // and a fixed suffix in parentheses; nothing in it depends on state.
            Text(
                text = "CheckPrice · ${strings.appVersion("vers 1.20.0-beta - open a shop in Glovo or Wolt")} (86)",
                style = Cp.type.small,
                color = colors.muted,
                modifier = Modifier.padding(horizontal = 4.dp)
            )
        }
    }
}
