/*
 * Lets the user choose a location, handed back through onPicked as a Place, by switching one
 * full-screen Box between a choice screen, an address search and a map according to the mode
 * state. The choice screen either takes a one-off device position, asking for location permission
 * only when none is held, or moves to one of the other two screens. Each of those screens calls
 * onPicked itself and goes back to the choice screen through its own back button or the system
 * back gesture. Both screens look places up through UserPlace only after typing or map movement
 * pauses; each new change restarts that wait.
 */
package com.meltarel.checkprice.view.basket

import android.Manifest
import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.City
import com.meltarel.checkprice.model.Place
import com.meltarel.checkprice.model.PlaceKind
import com.meltarel.checkprice.model.UserPlace
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Выбор своих координат тремя способами:
 *
 *  1. «Текущее местоположение» — разрешение запрашивается только по тапу,
 *     точка берётся одним разовым замером.
 *  2. «Ввести адрес» — поиск после короткой паузы печати.
 *  3. «Указать точку на карте» — экран с картой (osmdroid) и неподвижной
 *     меткой по центру: двигаем карту под меткой, выбираем точку. Адрес
 *     под меткой подписывается автоматически.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PlacePicker(
    city: City,
    current: Place?,
    onPicked: (Place) -> Unit,
    onClose: () -> Unit,
) {
    val c = Cp.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Which screen is shown. It starts on Choose, and every way back out of a sub-screen resets it
    // to Choose.
    var mode by remember { mutableStateOf(PickMode.Choose) }
    // While true, the first option shows the locating text and ignores taps, so only one position
    // request runs at a time.
    var locating by remember { mutableStateOf(false) }
    // Set when no position could be got, or when every permission was refused. It stays set until
    // the next attempt clears it in useLocation.
    var noLocation by remember { mutableStateOf(false) }

    // System back closes the picker only from the choice screen. From the address or map screen it
    // returns to the choice screen and keeps the picker open.
    BackHandler {
        if (mode == PickMode.Choose) onClose() else mode = PickMode.Choose
    }

    // Разовый замер позиции и подпись адреса под ней.
    fun useLocation() {
        // Both flags change before the coroutine starts, so the locating text appears and any
        // earlier error is hidden in the same frame as the tap.
        locating = true
        noLocation = false
        // The coroutine runs in the composition's scope, so it is cancelled if the picker leaves
        // composition before the position arrives, and onPicked is then never called.
        scope.launch {
            val pos = AppCity.position(ctx)
            locating = false
            if (pos == null) {
                noLocation = true
            } else {
                // If no address can be found for the position, the point is still chosen, with the
                // generic my-location text as its label.
                val address = UserPlace.addressAt(ctx, pos.latitude, pos.longitude)
                    ?: strings.myLocation
                onPicked(
                    Place(
                        lat = pos.latitude,
                        lon = pos.longitude,
                        label = address,
                        kind = PlaceKind.Location,
                    ),
                )
            }
        }
    }

    // Диалог разрешения — только по тапу.
    val permissions = rememberMultiplePermissionsState(
        listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ),
    ) { result ->
        AppCity.markNearbyAsked() // пользователь уже видел запрос
        // The result maps each permission to whether it was granted. Any single grant is enough,
        // so coarse-only access still starts a position request. The nearby-asked mark is set
        // whatever the user answered.
        if (result.values.any { it }) useLocation() else noLocation = true
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(c.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each branch replaces the whole content. State remembered inside AddressSearch or
        // PointOnMap is therefore dropped when the user returns to Choose, so a later visit starts
        // with an empty query or a fresh map.
        when (mode) {
            PickMode.Choose -> Column(
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(CpSpace.l),
                verticalArrangement = Arrangement.spacedBy(CpSpace.m),
            ) {
                IconButton(onClose) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = strings.backContentDescription,
                        tint = c.ink,
                    )
                }
                Text(
                    strings.whereAreYou,
                    color = c.ink,
                    style = Cp.type.titleL,
                )
                Text(
                    strings.whereAreYouText,
                    color = c.muted,
                    style = Cp.type.bodyS,
                )
                // current is shown only as text here. Choosing again replaces it through onPicked.
                if (current != null) {
                    // Видно, какая точка сейчас выбрана.
                    Text(
                        strings.nowChosen(current.label),
                        color = c.ink,
                        style = Cp.type.emphasis,
                    )
                }

                // Варианты — одной группой на поверхности, с разделителями.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(CpRadius.card))
                        .background(c.surface),
                ) {
                    // The label switches on the locating state, which gives the only progress
                    // feedback for the position request.
                    Option(
                        icon = Icons.Outlined.MyLocation,
                        text = if (locating) strings.locating else strings.currentLocation,
                        onClick = {
                            if (!locating) {
                                // Разрешение любой точности уже есть — сразу
                                // определяем место; иначе сначала диалог.
                                if (AppCity.hasPermission(ctx) || AppCity.hasPrecise(ctx)) {
                                    useLocation()
                                } else {
                                    permissions.launchMultiplePermissionRequest()
                                }
                            }
                        },
                    )
                    RowDivider(Modifier.padding(horizontal = CpSpace.m))
                    Option(
                        icon = Icons.Outlined.Search,
                        text = strings.enterAddress,
                        onClick = { mode = PickMode.Address },
                    )
                    RowDivider(Modifier.padding(horizontal = CpSpace.m))
                    Option(
                        icon = Icons.Outlined.Map,
                        text = strings.pointOnMap,
                        onClick = { mode = PickMode.Map },
                    )
                }

                // The error sits below the options, pointing the user to the address or map option
                // instead.
                if (noLocation) {
                    Text(
                        strings.noLocationUseOther,
                        color = c.danger,
                        style = Cp.type.bodyS,
                    )
                }
            }

            PickMode.Address -> AddressSearch(
                city = city,
                onBack = { mode = PickMode.Choose },
                onPicked = onPicked,
            )

            PickMode.Map -> PointOnMap(
                city = city,
                current = current,
                onBack = { mode = PickMode.Choose },
                onPicked = onPicked,
            )
        }
    }
}

/** Строка-вариант на экране выбора. */
@Composable
private fun Option(icon: ImageVector, text: String, onClick: () -> Unit) {
    val c = Cp.colors
    // clickable comes before padding, so the whole row, padding included, reacts to taps. The 56
    // dp minimum height keeps short rows a comfortable touch target.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .heightIn(min = 56.dp)
            .padding(horizontal = CpSpace.l, vertical = CpSpace.m),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // No content description is given, because the text next to the icon already names the
        // option.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = c.ink,
        )
        Text(
            text,
            color = c.ink,
            style = Cp.type.emphasis,
        )
    }
}

/** Ввод адреса: поле-капсула с обводкой + список найденных мест. */
@Composable
private fun AddressSearch(
    city: City,
    onBack: () -> Unit,
    onPicked: (Place) -> Unit,
) {
    val c = Cp.colors
    val ctx = LocalContext.current
    // The raw text as typed. It is trimmed only for the length check, and the untrimmed value is
    // sent to search.
    var query by remember { mutableStateOf("") }
    // null means no search has been run for the current text, so the hint is shown. An empty list
    // means a search ran and found nothing.
    var results by remember { mutableStateOf<List<Place>?>(null) }
    val focus = remember { FocusRequester() }

    // Focus is requested once on entry so typing can start without tapping the field.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Поиск после короткой паузы печати.
    LaunchedEffect(query) {
        // Example: "ab " trims to "ab", length 2, so results reset to null and the hint returns
        // instead of stale matches.
        if (query.trim().length < 3) {
            results = null
            return@LaunchedEffect
        }
        // Each keystroke changes query, which cancels this effect and starts it again. Typing five
        // letters quickly therefore ends the wait four times, and search runs once, 500 ms after
        // the last letter.
        delay(500)
        results = UserPlace.search(ctx, query, city)
    }

    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .imePadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 12.dp, end = CpSpace.m, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            IconButton(onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = strings.backContentDescription,
                    tint = c.ink,
                )
            }
            // Поле-капсула с обводкой.
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(50))
                    .background(c.surface)
                    .border(2.dp, c.ink, RoundedCornerShape(50)),
                contentAlignment = Alignment.CenterStart,
            ) {
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focus)
                        .padding(horizontal = 20.dp),
                    textStyle = Cp.type.body.copy(color = c.ink),
                    singleLine = true,
                    cursorBrush = SolidColor(c.ink),
                    decorationBox = { inner ->
                        if (query.isEmpty()) {
                            Text(
                                strings.addressPlaceholder,
                                color = c.muted,
                                style = Cp.type.body,
                            )
                        }
                        inner()
                    },
                )
            }
        }

        // Copying the state into a local lets the when branches smart-cast it from List? to List.
        val list = results
        when {
            list == null -> Text(
                strings.addressHint,
                color = c.muted,
                style = Cp.type.bodyS,
                modifier = Modifier.padding(CpSpace.l),
            )
            list.isEmpty() -> Text(
                strings.addressNotFound,
                color = c.muted,
                style = Cp.type.bodyS,
                modifier = Modifier.padding(CpSpace.l),
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                items(list) { place ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onPicked(place) }
                            .padding(horizontal = CpSpace.l, vertical = 14.dp),
                    ) {
                        Text(
                            place.label,
                            color = c.ink,
                            style = Cp.type.emphasis,
                        )
                    }
                    // A divider goes between rows, so none is drawn after the final one.
                    if (place != list.last()) {
                        RowDivider(Modifier.padding(horizontal = CpSpace.l))
                    }
                }
            }
        }
    }
}

/**
 * Карта osmdroid: карта ездит под неподвижным значком точки, центр и
 * адрес под ним попадают в выбор. Перенос центра отмечаем по событиям
 * скролла/зума.
 */
@Composable
private fun PointOnMap(
    city: City,
    current: Place?,
    onBack: () -> Unit,
    onPicked: (Place) -> Unit,
) {
    val c = Cp.colors
    val ctx = LocalContext.current
    // Opens on the current choice when there is one, and otherwise on the city's own coordinates.
    // It is read only when the map and the center state are first created.
    val start = if (current != null) GeoPoint(current.lat, current.lon)
        else GeoPoint(city.lat, city.lon)

    // center follows the map through the listener below. It is what the choose button returns and
    // what the address lookup keys on.
    var center by remember { mutableStateOf(start) }
    // Starts with the current label so the panel has text before the first lookup finishes. The
    // lookup for the starting center then replaces it.
    var label by remember { mutableStateOf<String?>(current?.label) }
    var looking by remember { mutableStateOf(false) }

    // The MapView is remembered so the same instance survives recomposition. AndroidView's factory
    // only returns it.
    val map = remember {
        MapView(ctx).apply {
            // Zoom 17 shows the streets around an existing choice, while 14 gives a wider view of
            // the city to start from.
            controller.setZoom(if (current != null) 17.0 else 14.0)
            controller.setCenter(start)
            val host = this
            addMapListener(object : MapListener {
                override fun onScroll(event: ScrollEvent): Boolean {
                    // mapCenter is cast to GeoPoint so it fits the center state. Writing the state
                    // from the listener is what triggers the delayed address lookup.
                    center = host.mapCenter as GeoPoint
                    // Returning false leaves the event unconsumed, so any other listeners still
                    // receive it.
                    return false
                }

                override fun onZoom(event: ZoomEvent): Boolean {
                    center = host.mapCenter as GeoPoint
                    return false
                }
            })
        }
    }
    // Карта активна, пока экран в композиции.
    DisposableEffect(Unit) {
        // onResume and onPause are paired with entering and leaving composition, so the map is
        // active only while this screen is shown.
        map.onResume()
        onDispose { map.onPause() }
    }

    // Адрес под центром — после паузы движения, не на каждый кадр скролла.
    LaunchedEffect(center) {
        // Each new center cancels the previous run. looking therefore stays true during the whole
        // drag, and the lookup runs 700 ms after movement stops.
        looking = true
        delay(700)
        // A null result clears label, and the panel then falls back to the generic point-on-map
        // text.
        label = UserPlace.addressAt(ctx, center.latitude, center.longitude)
        looking = false
    }

    Box(
        Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Children of the Box are drawn in order, so the pin, back button and bottom panel all sit
        // above the map.
        AndroidView(factory = { map }, modifier = Modifier.fillMaxSize())

        // Неподвижная метка по центру: её нижний край стоит на
        // геометрическом центре экрана.
        Icon(
            imageVector = Icons.Filled.Place,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .size(48.dp)
                .offset(y = (-24).dp),
            tint = c.ink,
        )

        MapBackButton(onBack)

        // Нижняя панель: подпись источника карты, адрес и главное действие.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(CpSpace.m),
            verticalArrangement = Arrangement.spacedBy(CpSpace.s),
        ) {
            // The credit sits on a 0.85-alpha surface so it stays readable over any map tiles.
            Text(
                strings.mapCredit,
                color = c.muted,
                style = Cp.type.caption,
                modifier = Modifier
                    .clip(RoundedCornerShape(CpRadius.bar))
                    .background(c.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(CpRadius.card))
                    .background(c.surface)
                    .padding(CpSpace.l),
                verticalArrangement = Arrangement.spacedBy(CpSpace.s),
            ) {
                Text(
                    strings.moveMapToPoint,
                    color = c.muted,
                    style = Cp.type.bodyS,
                )
                Text(
                    if (looking) "…" else (label ?: strings.pointOnMap),
                    color = c.ink,
                    style = Cp.type.titleS,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The chosen point is the map center at the moment of the tap, even if its address
                // lookup has not finished.
                CpButton(
                    text = strings.choosePoint,
                    onClick = {
                        onPicked(
                            Place(
                                lat = center.latitude,
                                lon = center.longitude,
                                // While the new centre's address is looked up, the old label does not fit it.
                                label = (if (looking) null else label) ?: strings.pointOnMap,
                                kind = PlaceKind.MapPoint,
                            ),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** The round back button over a full-screen map (the place picker's map and the store map). */
@Composable
internal fun MapBackButton(onBack: () -> Unit) {
    val c = Cp.colors
    // size, clip and background come after the padding, so only the 44 dp circle is painted. The
    // padding and status-bar inset keep it clear of the screen edge and the system bar.
    IconButton(
        onBack,
        modifier = Modifier
            .statusBarsPadding()
            .padding(CpSpace.m)
            .size(44.dp)
            .clip(CircleShape)
            .background(c.surface),
    ) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = strings.backContentDescription,
            tint = c.ink,
        )
    }
}
