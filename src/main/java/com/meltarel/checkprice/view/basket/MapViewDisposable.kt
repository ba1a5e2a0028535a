package com.meltarel.checkprice.view.basket

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.osmdroid.views.MapView

/**
 * Undoes a map's lifecycle hookup when the effect leaves composition; stops observing before
 * pausing and detaching the view.
 */
private class MapViewDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val view: MapView
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        view.onPause()
        view.onDetach()
    }
}
