/*
 * Shows a startup screen that fills the local price database while a network with internet is up,
 * then moves on to the home route. LoadingScreen registers a connectivity callback, and each
 * network that becomes available starts performLoading unless the run stored in loadJob is still
 * active. performLoading writes progress into a MutableState that the progress bar reads, logs the
 * duration to analytics and sets a flag that a LaunchedEffect turns into navigation. When loading
 * fails or the network drops, the screen shows an error and a retry button, and performRetry waits
 * up to five seconds for a network before reporting back on the main thread.
 */
package com.meltarel.checkprice.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.meltarel.checkprice.DB.prePopulateDbVersion
import com.meltarel.checkprice.DisplayScreenWithWatermark
import com.meltarel.checkprice.PrintVersion
import com.meltarel.checkprice.model.MainViewModel
import com.meltarel.checkprice.toast
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk
import com.meltarel.checkprice.view.ui.theme.strings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen state lives in remember slots that the connectivity callback and the retry button change.
 * The text, the colors and whether the retry button shows are all derived from loading.
 */
@Composable
fun LoadingScreen(navHostController: NavHostController, firebaseAnalytics: FirebaseAnalytics, viewModel: MainViewModel) {
    val context = LocalContext.current

    var isConnected by remember { mutableStateOf(false) }
    // Starts false, so until a network callback arrives the screen shows the no-internet text, the
    // danger-colored bar and the retry button.
    var loading by remember { mutableStateOf(false) }
    var navigateToHome by remember { mutableStateOf(false) }
    // True while performRetry waits; it disables the retry button so taps cannot stack several
    // waits.
    var retrying by remember { mutableStateOf(false) }

    // Passed as a raw MutableState to performLoading and on to prePopulateDbVersion, which write
    // it. The bar divides it by 100, so 50 draws a half-filled bar.
    val loadingPercentage = remember { mutableStateOf(0) }
    // Set at the start of each run and read when the run ends to work out its duration.
    val loadingStartTime = remember { mutableStateOf(0L) }
    // The running load: a network that comes up while it runs starts no second one.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // The Unit key registers the callback once while the screen is in composition, and onDispose
    // removes it so it does not outlive the screen.
    DisposableEffect(Unit) {
        // The !! throws if the system returns no ConnectivityManager.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        // Matches only networks that report the internet capability.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Runs on a ConnectivityManager binder thread, not the main thread. It fires for every
            // network that gains internet; one starts a performLoading run when none is running.
            override fun onAvailable(network: Network) {
                isConnected = true
                // Setting loading before the run is launched switches the screen to its loading
                // state straight away.
                loading = true
                retrying = false
                // setFailed clears only loading. The bar keeps whatever percentage the failed run
                // reached until the next run resets it to 0.
                if (loadJob?.isActive != true) loadJob = performLoading(
                    context = context,
                    navHostController = navHostController,
                    setNavigateToHome = { navigateToHome = true },
                    setFailed = { loading = false },
                    loadingPercentage = loadingPercentage,
                    loadingStartTime = loadingStartTime,
                    firebaseAnalytics = firebaseAnalytics
                )
            }

            // A run that is already going is not cancelled here; if it later succeeds, it still
            // triggers navigation.
            override fun onLost(network: Network) {
                isConnected = false
                loading = false
                retrying = false
            }
        }

        // If a matching network is already connected, onAvailable is called for it soon after
        // registering, which is how the first load normally starts.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        onDispose {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    val c = Cp.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.bg)
            .statusBarsPadding()
            .padding(horizontal = CpSpace.xxl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Mark tile
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(CpRadius.card))
                .background(c.lime),
            contentAlignment = Alignment.Center,
        ) {
            // The null description marks the icon as decorative, so accessibility services skip
            // it.
            Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = limeInk,
            )
        }
        Spacer(modifier = Modifier.height(CpSpace.xl))
        Text(
            text = "checkprice",
            color = c.ink,
            style = Cp.type.titleL,
        )
        Spacer(modifier = Modifier.height(CpSpace.s))
        Text(
            text = strings.descriptionText,
            color = c.muted,
            style = Cp.type.body,
        )
        Spacer(modifier = Modifier.height(40.dp))

        // Progress bar
        val progressColor = if (loading) c.ink else c.danger
        // The progress lambda reads loadingPercentage each time the bar draws. The empty
        // drawStopIndicator removes the dot at the end of the track.
        LinearProgressIndicator(
            progress = { loadingPercentage.value / 100f },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(CpRadius.bar)),
            color = progressColor,
            trackColor = c.surface2,
            drawStopIndicator = {},
        )
        Spacer(modifier = Modifier.height(CpSpace.m))

        val statusText = if (loading) strings.loadingPrices else strings.noInternet
        val statusColor = if (loading) c.muted else c.danger
        // The polite live region makes accessibility services announce the status when it changes
        // between loading and no internet.
        Text(
            text = statusText,
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            color = statusColor,
            style = Cp.type.label.copy(fontWeight = FontWeight.Medium),
        )
        // Retry waits up to 5 seconds for a network, then loads again; disabled while it waits.
        if (!loading) {
            Spacer(modifier = Modifier.height(CpSpace.l))
            CpButton(
                text = strings.updateRetry,
                onClick = {
                    retrying = true
                    performRetry(context) { ok ->
                        retrying = false
                        // ok is true when a network appeared within the five seconds. That hides
                        // the error and the button, while false leaves the error state in place.
                        loading = ok
                        // The network callback above has usually fired for the same network too,
                        // so the isActive check keeps a second run from starting.
                        if (ok && loadJob?.isActive != true) loadJob = performLoading(context, navHostController, { navigateToHome = true }, { loading = false }, loadingPercentage, loadingStartTime, firebaseAnalytics)
                    }
                },
                kind = CpButtonKind.Secondary,
                enabled = !retrying,
            )
        }
    }

    // Navigate to Home when toggled
    if (navigateToHome) {
        // Key Unit runs the block once, the first time navigateToHome becomes true. The popUpTo
        // call clears the back stack up to and including firstScreen, so Back does not return to
        // it.
        LaunchedEffect(key1 = Unit) {
            navHostController.navigate("home") {
                popUpTo("firstScreen") { inclusive = true }
            }
        }
    }

    DisplayScreenWithWatermark()
    PrintVersion()
}

/**
 * Builds a nav controller, an analytics instance and a view model in place so the screen can
 * render on its own.
 */
@Preview(name = "loading-standalone")
@Composable
fun LoadingScreenStandalonePreview() {
    val fakeNavController = rememberNavController()
    val fakeFirebaseAnalytics = Firebase.analytics
    val fakeViewModel: MainViewModel = viewModel()

    LoadingScreen(
        navHostController = fakeNavController,
        firebaseAnalytics = fakeFirebaseAnalytics,
        viewModel = fakeViewModel
    )
}

/**
 * Launches on a new Default scope that is not tied to composition, so the run continues after the
 * screen leaves. It returns the Job that callers check before starting another run. State writes,
 * the toast and navigation run on Main, and the database work runs on IO.
 */
private fun performLoading(
    context: Context,
    navHostController: NavController,
    setNavigateToHome: () -> Unit,
    setFailed: () -> Unit,
    loadingPercentage: MutableState<Int>,
    loadingStartTime: MutableState<Long>,
    firebaseAnalytics: FirebaseAnalytics
): Job {
    // Launch a coroutine to load the data
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    return coroutineScope.launch {
        withContext(Dispatchers.Main) {
            // Reset progress and record start time
            loadingPercentage.value = 0
            // The start is recorded on Main before switching to IO, so the measured duration
            // includes the dispatcher switches.
            loadingStartTime.value = System.currentTimeMillis()
        }

        // runCatching turns any exception thrown by prePopulateDbVersion into false.
        val loaded = withContext(Dispatchers.IO) {
            // Perform the heavy database loading operation; a failure (no internet) ends the run
            runCatching { prePopulateDbVersion(context, loadingPercentage) }.isSuccess
        }
        // A failed run reports through setFailed on Main and skips the analytics, the toast and
        // the navigation.
        if (!loaded) return@launch withContext(Dispatchers.Main) { setFailed() }

        withContext(Dispatchers.Main) {
            // Record end time and calculate duration
            val loadingEndTime = System.currentTimeMillis()
            // For example, a start of 1000 and an end of 3500 give a duration of 2500 ms.
            val loadingDuration = loadingEndTime - loadingStartTime.value

            // Log loading duration to Firebase Analytics
            val bundle = Bundle()
            bundle.putLong("loading_duration_ms", loadingDuration)
            // Sends the duration as a millisecond long under this event name for every successful
            // run.
            firebaseAnalytics.logEvent("loading_screen_duration", bundle)

            // Show toast
            toast(context, "DB loaded in ${loadingDuration} ms")

            // Trigger navigation to Home after loading completes
            setNavigateToHome()
        }
    }
}

/**
 * Registers a callback and then waits five seconds on an IO coroutine. Whichever comes first
 * reports the result: onAvailable reports true, or the timeout reports false. Both paths
 * unregister the callback and post onComplete to Main so it can change Compose state.
 */
private fun performRetry(context: Context, onComplete: (Boolean) -> Unit) {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    coroutineScope.launch {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // Tells the timeout path whether onAvailable has already reported, so the result is not
        // reported a second time.
        var success = false
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                success = true
                // The callback unregisters itself, so later network changes do not call onComplete
                // again.
                connectivityManager.unregisterNetworkCallback(this)
                CoroutineScope(Dispatchers.Main).launch {
                    onComplete(true)
                }
            }
        }

        connectivityManager.registerNetworkCallback(networkRequest, callback)

        // Wait 5 seconds
        delay(5000)

        // When a network arrived earlier, the coroutine still sleeps the full five seconds and
        // then ends here without doing anything.
        if (!success) {
            connectivityManager.unregisterNetworkCallback(callback)
            CoroutineScope(Dispatchers.Main).launch {
                onComplete(false)
            }
        }
    }
}
