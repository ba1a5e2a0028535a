/*
 * Builds the barcode scanner screen: it asks for camera permission, shows the live camera through
 * a dimmed overlay with a clear viewfinder, and turns the first numeric barcode read into a
 * database lookup and a navigation. The viewfinder's bounds are measured during layout into state,
 * and the Canvas reads that state to cut its hole. So drawing depends on layout having run once
 * and stays blank until it has. Setting `scanned` is what starts the lookup effect, and that
 * effect leaves the screen and removes the scanner route from the back stack. ShopPicker and
 * LastScanCard read, and ShopPicker writes, the shared CurrentShop, History and AppCity flows, so
 * a shop picked here changes what the last-scan card compares.
 */
package com.meltarel.checkprice.view

import android.Manifest
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FlashOff
import androidx.compose.material.icons.outlined.FlashOn
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.DB.ProductDatabase
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.barcodescanner.BarcodeCamera
import com.meltarel.checkprice.logFirebaseEvent
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.CurrentShop
import com.meltarel.checkprice.model.History
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.displayShop
import com.meltarel.checkprice.model.isNumeric
import com.meltarel.checkprice.model.offersByShop
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.components.ProductPhoto
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpOverlay
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.lightCpColors
import com.meltarel.checkprice.view.ui.theme.strings

/** Dimmed-camera scrim around the framing rectangle. */
private val Scrim = CpOverlay.scrim
/**
 * Translucent container colour shared by the close and flash buttons, the shop picker and the
 * type-name row.
 */
private val GlassButton = CpOverlay.glass
/**
 * Muted colour for the permission explanation and the hold-steady hint.
 */
private val HintText = CpOverlay.hint

/**
 * Permission state, camera and scan state are created once per composition, so recompositions keep
 * the same BarcodeCamera and the same scanned value.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CameraScreen(navController: NavHostController, firebaseAnalytics: FirebaseAnalytics) {
    // In inspection mode (previews) there is no camera and no permission state.
    val isInPreview = LocalInspectionMode.current

    // Used only to open the product database for the barcode lookup.
    val context = LocalContext.current
    val lime = Cp.colors.lime
    // Null in previews; every later check treats a null permission as not denied, so previews show
    // the granted layout.
    val permission = if (isInPreview) null
    else rememberPermissionState(Manifest.permission.CAMERA)

    // Ask for the camera permission when the scanner opens.
    LaunchedEffect(Unit) {
        // Comparing with true makes a null permission skip the request; keyed on Unit, so it asks
        // only once when the screen first composes.
        if (permission?.status?.let { !it.isGranted } == true) {
            permission.launchPermissionRequest()
        }
    }

    // The same remembered instance both runs the preview and receives setFlash, so the flash
    // toggle reaches the camera that is streaming.
    val barcodeCamera = if (isInPreview) null else remember { BarcodeCamera() }
    // Stays null until the first accepted barcode; once set, the preview callback ignores further
    // reads, so one scan triggers one lookup.
    var scanned by remember { mutableStateOf<String?>(null) }
    var isFlashOn by remember { mutableStateOf(false) }
    // Both rects are in root coordinates, and the Canvas subtracts root from frame; Rect.Zero
    // means layout has not reported yet, and no hole is drawn.
    var frame by remember { mutableStateOf(Rect.Zero) }  // viewfinder, in root coords
    var root by remember { mutableStateOf(Rect.Zero) }   // root coords

    // True only when a real permission exists and is not granted.
    val denied = permission?.status?.let { !it.isGranted } ?: false

    // Look the scanned barcode up and open its card, or the product list when nothing matches.
    LaunchedEffect(scanned) {
        // The effect also runs on first composition with null, which returns here without logging
        // or querying.
        val code = scanned ?: return@LaunchedEffect
        logFirebaseEvent(firebaseAnalytics, "barcode_scanned", mapOf("barcode" to code))

        val rows = ProductDatabase.getDatabase(context).productDao.getProductsByBarCode(code)
        val offers = offersByShop(rows)

        // Any matching offer opens the first offer's card. For example, code 4601234567890 with no
        // rows goes to productListScreen/4601234567890 so the product can be found by name.
        val dest = if (offers.isNotEmpty()) {
            "productCardScreen/${offers.first().id}?scanned=true"
        } else {
            "productListScreen/$code"
        }

        // Popping barcodeScannerScreen inclusively means Back from the result does not land on the
        // camera again.
        navController.navigate(dest) {
            popUpTo("barcodeScannerScreen") { inclusive = true }
        }
    }

    // The root box measures its own bounds so the Canvas, which fills it, can map the viewfinder's
    // root bounds into its own coordinates.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CpOverlay.base)
            .onGloballyPositioned { root = it.boundsInRoot() },
        contentAlignment = Alignment.TopStart,
    ) {
        // Live camera fills the screen…
        if (!denied && barcodeCamera != null) {
            // Accepts a read only if its displayValue is non-empty, passes isNumeric, and nothing
            // was accepted before; null barcodes are dropped.
            barcodeCamera.CameraPreview { barcode ->
                val value = barcode?.displayValue
                if (!value.isNullOrEmpty() && isNumeric(value) && scanned == null) scanned = value
            }
        }

        // Offscreen compositing keeps the Clear blend inside this layer, so the hole shows the
        // camera preview underneath instead of clearing to the window background.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
        ) {
            // Scrim covers the whole screen first; the viewfinder hole is cut out of it next.
            drawRect(Scrim)

            // …and the framing rectangle punches a live hole through the scrim.
            if (frame != Rect.Zero) {
                // Converts root coordinates to canvas-local ones: a frame with left 54 px in a
                // root whose left is 0 starts at x = 54.
                val origin = Offset(frame.left - root.left, frame.top - root.top)
                val size = Size(frame.width, frame.height)

                // Clear blend erases the scrim pixels inside this rounded rectangle; the
                // transparent colour itself adds nothing.
                drawRoundRect(
                    color = Color.Transparent,
                    topLeft = origin,
                    size = size,
                    cornerRadius = CornerRadius(16.dp.toPx()),
                    blendMode = BlendMode.Clear,
                )

                // Each corner gets two lines of length arm running along its two edges. At density
                // 2 (arm 80 px), a top-left corner at (54, 300) draws to (134, 300) and to (54,
                // 380).
                val arm = 40.dp.toPx()
                val stroke = 4.dp.toPx()
                val left = origin.x
                val top = origin.y
                val right = left + frame.width
                val bottom = top + frame.height
                listOf(
                    Offset(left, top) to listOf(Offset(left + arm, top), Offset(left, top + arm)),
                    Offset(right, top) to listOf(Offset(right - arm, top), Offset(right, top + arm)),
                    Offset(left, bottom) to listOf(Offset(left + arm, bottom), Offset(left, bottom - arm)),
                    Offset(right, bottom) to listOf(Offset(right - arm, bottom), Offset(right, bottom - arm)),
                ).forEach { (corner, arms) ->
                    arms.forEach { end ->
                        drawLine(color = lime, start = corner, end = end, strokeWidth = stroke, cap = StrokeCap.Round)
                    }
                }

                // Lime scanning bar, inset from the sides so it doesn't touch the corner brackets.
                val barY = top + frame.height / 2 - 1.5.dp.toPx()
                // The bar is 3 dp tall and starts 1.5 dp above the frame's midline, so it is
                // centred. It loses 24 dp on each side, which is why its width is frame.width
                // minus 48 dp.
                drawRoundRect(
                    color = lime,
                    topLeft = Offset(left + 24.dp.toPx(), barY),
                    size = Size(frame.width - 48.dp.toPx(), 3.dp.toPx()),
                    cornerRadius = CornerRadius(2.dp.toPx()),
                )
            }
        }

        // ── Chrome: top and bottom bars over the live image, kept clear of the system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Top bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CpSpace.l, vertical = CpSpace.m),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Close simply pops the back stack, unlike the scan and type-name paths, which
                // also drop the scanner route.
                CpIconButton(
                    icon = Icons.Outlined.Close,
                    contentDescription = strings.close,
                    onClick = { navController.popBackStack() },
                    container = GlassButton,
                    tint = CpOverlay.ink,
                )

                // Sits between the two buttons; SpaceBetween pushes the buttons to the edges.
                ShopPicker()

                // The tap flips the state first and then sends the new value to the camera; in
                // previews the camera is null, so only the icon and colours change.
                CpIconButton(
                    icon = if (isFlashOn) Icons.Outlined.FlashOn else Icons.Outlined.FlashOff,
                    contentDescription = "Flash, ${if (isFlashOn) strings.flashOn else strings.flashOff}",
                    onClick = {
                        isFlashOn = !isFlashOn
                        barcodeCamera?.setFlash(isFlashOn)
                    },
                    container = if (isFlashOn) lime else GlassButton,
                    tint = if (isFlashOn) limeInk else CpOverlay.ink,
                )
            }

            // This weight and the one further down split the spare height equally, centring the
            // prompt, viewfinder and hint block between the bars.
            Spacer(Modifier.weight(1f))

            Text(
                text = strings.pointCamera,
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .semantics { heading() },
                color = CpOverlay.ink,
                style = Cp.type.title.copy(fontWeight = FontWeight.Bold),
                textAlign = TextAlign.Center,
            )

            // The box after this spacer is a fixed 300 × 180 dp and draws nothing; it only reports
            // its root bounds into frame, and the Canvas paints the hole and brackets where it
            // lies.
            Spacer(Modifier.size(CpSpace.xxl))

            // The viewfinder itself: a transparent window onto the live image above.
            Box(
                modifier = Modifier
                    .size(width = 300.dp, height = 180.dp)
                    .onGloballyPositioned { frame = it.boundsInRoot() },
            )

            Spacer(Modifier.size(CpSpace.xxl))

            // With permission denied, the camera preview is not composed, so only the scrim shows
            // behind the viewfinder, and this branch offers to ask again.
            if (denied) {
                Text(
                    text = strings.cameraPermission,
                    style = Cp.type.body.copy(fontSize = 15.sp),
                    color = HintText,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.size(CpSpace.m))
                Text(
                    text = strings.allowCamera,
                    modifier = Modifier
                        .clip(RoundedCornerShape(CpRadius.hero))
                        .background(lime)
                        .clickable(role = Role.Button) { permission?.launchPermissionRequest() }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    color = limeInk,
                    style = Cp.type.button,
                )
            } else {
                // Guidance shown while the camera is allowed or while previewing.
                Text(
                    text = strings.holdSteady,
                    style = Cp.type.body.copy(fontSize = 15.sp, lineHeight = 21.sp),
                    color = HintText,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 40.dp),
                )
            }

            Spacer(Modifier.weight(1f))

            // Just-scanned product, one tap back to it.
            LastScanCard(onOpen = { id -> navController.navigate("productCardScreen/$id") })

            // The type-name row goes to the unfiltered product list and, like a scan, removes the
            // scanner route from the back stack.
            Row(
                modifier = Modifier
                    .padding(top = CpSpace.m, bottom = CpSpace.l)
                    .heightIn(min = 56.dp)
                    .clip(RoundedCornerShape(CpRadius.sheet))
                    .background(GlassButton)
                    .clickable(role = Role.Button) {
                        navController.navigate("productListScreen") {
                            popUpTo("barcodeScannerScreen") { inclusive = true }
                        }
                    }
                    .padding(horizontal = 22.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(Icons.Outlined.Keyboard, null, tint = CpOverlay.ink)
                Text(
                    text = strings.typeNameInstead,
                    style = Cp.type.button.copy(fontWeight = FontWeight.SemiBold),
                    color = CpOverlay.ink,
                )
            }
        }
    }

    DisplayScreenWithWatermark("#0000FF")
}

/**
 * The shop-scope control: shows the shop you're in, or asks which one, and opens a list of the
 * known shops with a clearing entry at the end.
 */
@Composable
private fun ShopPicker() {
    val context = LocalContext.current
    val visit by CurrentShop.visit.collectAsState()
    // A visit counts only while isCurrent() holds; otherwise current is null and the label asks
    // which shop.
    val current = visit?.takeIf { it.isCurrent() }?.shop
    var expanded by remember { mutableStateOf(false) }
    // Starts empty and is filled once from the database, so a menu opened before loading finishes
    // shows only the clearing entry.
    var shops by remember { mutableStateOf<List<String>>(emptyList()) }

    LaunchedEffect(Unit) {
        shops = ProductDatabase.getDatabase(context).productDao.shopNames()
    }

    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(CpRadius.hero))
                .background(GlassButton)
                .clickable(onClickLabel = strings.chooseShop, role = Role.DropdownList) { expanded = true }
                .padding(start = 14.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Outlined.LocationOn, null, tint = CpOverlay.ink, modifier = Modifier.size(18.dp))
            Text(
                text = current?.let { strings.youreIn(displayShop(it)) } ?: strings.whichShop,
                style = Cp.type.label,
                color = CpOverlay.ink,
            )
            Icon(Icons.Outlined.ArrowDropDown, null, tint = CpOverlay.ink, modifier = Modifier.size(20.dp))
        }

        // Picking a shop writes it to CurrentShop and closes the menu. The collected visit then
        // changes the label and the check mark, and LastScanCard's comparison.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            shops.forEach { shop ->
                DropdownMenuItem(
                    text = {
                        val marked = shop == current
                        Text(
                            if (marked) "$shop ✓" else shop,
                            style = if (marked) Cp.type.emphasis else Cp.type.body,
                        )
                    },
                    onClick = { CurrentShop.set(shop); expanded = false },
                )
            }
            // Always listed last; it sets CurrentShop to null so the label falls back to asking
            // which shop.
            DropdownMenuItem(
                text = { Text(strings.notInShop, style = Cp.type.body) },
                onClick = { CurrentShop.set(null); expanded = false },
            )
        }
    }
}

/**
 * "Just scanned" — the last barcode scanned in the current city, one tap from its card.
 *
 * When the shop you're in sells it for more than the best offer, the card says how much cheaper
 * the best shop is; otherwise it shows the best offer.
 */
@Composable
private fun LastScanCard(onOpen: (Int) -> Unit) {
    // Renders nothing when no scanned history entry matches the current city or when no checked
    // product comes back for it.
    val history by History.viewed.collectAsState()
    val city by AppCity.id.collectAsState()
    // Takes the first matching entry in history order; entries that were only viewed, or viewed in
    // another city, are skipped.
    val last = history.firstOrNull { it.scanned && it.city == city } ?: return
    val product = rememberCheckedProducts(listOf(last)).firstOrNull() ?: return
    // The first offer is used as the best one for the price, the shop name and the card that
    // opens.
    val best = product.offers.first()
    val money = LocalMoney.current
    val shop = displayShop(best.shop_name)

    val visit by CurrentShop.visit.collectAsState()
    // Finds this product's offer in the current shop, or null when not in a shop or when that shop
    // has no offer for it.
    val here = visit?.takeIf { it.isCurrent() }?.let { v -> product.offers.firstOrNull { it.shop_name == v.shop } }
    // Positive when the current shop charges more, e.g. here 2.50 and best 2.49 give 0.01.
    val saving = if (here != null) here.price - best.price else 0.0

    // The saving must exceed 0.004 to take the cheaper-elsewhere wording, so equal prices (saving
    // 0) or a cheaper shop here fall back to showing the best offer. The third value is the
    // screen-reader sentence.
    val (eyebrow, line, spoken) = if (here != null && saving > 0.004) {
        Triple(
            "${strings.lastScan} · ${strings.here} ${money.format(here.price)}",
            strings.cheaperAt(shop, money.diff(saving)),
            "${strings.lastScan}: ${product.viewed.name}, ${strings.cheaperAt(shop, money.spoken(saving))}",
        )
    } else {
        Triple(
            "${strings.lastScan} · $shop ${money.format(best.price)}",
            product.viewed.name,
            "${strings.lastScan}: ${product.viewed.name}, " +
                "${strings.cheapestAt(shop).lowercase()}, ${money.spoken(best.price)}",
        )
    }

    // A fixed light palette, so the card reads the same over the dark camera view whatever the app
    // theme.
    val c = lightCpColors

    // The whole row is the tap target. clearAndSetSemantics replaces the children's semantics with
    // one spoken description and one button action, so screen readers announce the card once.
    Row(
        modifier = Modifier
            .padding(horizontal = CpSpace.l)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CpRadius.card))
            .background(c.surface)
            .clickable { onOpen(best.id) }
            .clearAndSetSemantics {
                // The spoken text uses the spoken money format, while the visible lines use the
                // shorter formatted prices.
                contentDescription = spoken
                role = Role.Button
                // Returning true reports the accessibility click as handled.
                onClick { onOpen(best.id); true }
            }
            .padding(horizontal = CpSpace.l, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // Falls back to the best offer's image when the viewed product's image URL is blank.
        ProductPhoto(product.viewed.imageUrl.ifBlank { best.imageUrl }, size = 44.dp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text(
                text = eyebrow,
                style = Cp.type.small,
                color = c.muted,
            )
            Text(line, style = Cp.type.emphasis, color = c.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A visual label only; the row's clickable handles the tap, and its semantics were cleared
        // above.
        Text(
            strings.open,
            style = Cp.type.label.copy(fontWeight = FontWeight.Bold),
            color = CpOverlay.ink,
            modifier = Modifier
                .clip(CircleShape)
                .background(c.ink)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        )
    }
}
