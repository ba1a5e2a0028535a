/*
 * Shows the app's self-update dialogs by drawing whatever UpdateState the UpdateViewModel
 * publishes, with one CpDialog for each non-idle state. Data moves one way: the view model emits
 * state, this composable collects it, and button callbacks call back into vm.later or vm.update,
 * or open the install-permission settings screen built by Updater. The update logic lives in the
 * view model; this code only maps states to dialogs and forwards lifecycle resume events.
 */
package com.meltarel.checkprice.update

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltarel.checkprice.view.components.CpDialog
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.strings

/**
 * Self-update flow surfaced as [com.meltarel.checkprice.view.components.CpDialog]s so it matches
 * the rest of the app. Checks once on first composition and again each time the app
 * returns to the foreground.
 */
@Composable
fun UpdatePrompt() {
    // The observer and click lambdas capture this context and pass it to vm.onResume, vm.update
    // and startActivity.
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its state survive recomposition.
    val vm: UpdateViewModel = viewModel()
    // Each new value from the state flow triggers recomposition, which swaps the shown dialog.
    val state by vm.state.collectAsState()

    // Check once on first composition.
    LaunchedEffect(Unit) { vm.checkOnce() }

    // Re-check each time the app returns to the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so if the lifecycle owner changes, the old observer is removed and a new
    // one is attached to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.onResume(context)
        }
        // Lifecycle replays events up to the current state to a new observer, so on an
        // already-resumed screen ON_RESUME arrives right away, next to the checkOnce call.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps it, and the vm and context it holds, from
        // outliving this composable.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Binding the state to a local enables smart casts, and each dialog's callbacks capture that
    // snapshot's info.
    when (val current = state) {
        is UpdateState.Available -> CpDialog(
            title = strings.updateTitle(current.info.versionName),
            text = current.info.notes.takeIf { it.isNotBlank() } ?: strings.updateDefaultNotes,
            icon = Icons.Outlined.Download,
            dismissText = strings.updateLater,
            onDismiss = { vm.later(current.info) },
            confirmText = strings.updateNow,
            onConfirm = {
                val started = vm.update(context, current.info)
                if (!started) context.startActivity(Updater.installPermissionSettings(context))
            },
        )
        is UpdateState.NeedsPermission -> CpDialog(
            title = strings.updatePermissionTitle,
            text = strings.updatePermissionText,
            icon = Icons.Outlined.Download,
            dismissText = strings.updateLater,
            onDismiss = { vm.later(current.info) },
            confirmText = strings.updateOpenSettings,
            onConfirm = {
                context.startActivity(Updater.installPermissionSettings(context))
            },
        )
        is UpdateState.Downloading -> CpDialog(
            title = strings.updateDownloading,
            text = null,
            icon = Icons.Outlined.Download,
            confirmText = null,
            onDismiss = {},
            onConfirm = {},
            dismissible = false,
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Progress is read as a fraction from 0 to 1, and the lambda form reads it at
                    // draw time.
                    LinearProgressIndicator(
                        progress = { current.progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = Cp.colors.ink,
                        trackColor = Cp.colors.surface2,
                    )
                    // The label truncates, for example 0.426 becomes 42 %.
                    Text(
                        "${(current.progress * 100).toInt()} %",
                        style = Cp.type.caption,
                        color = Cp.colors.muted,
                    )
                }
            },
        )
        is UpdateState.Failed -> CpDialog(
            title = strings.updateFailed,
            text = current.message,
            dismissText = strings.updateLater,
            onDismiss = { vm.later(current.info) },
            confirmText = strings.updateRetry,
            onConfirm = { vm.update(context, current.info) },
        )
        // Idle draws no dialog.
        UpdateState.Idle -> Unit
    }
}
