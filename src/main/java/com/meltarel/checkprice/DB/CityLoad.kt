package com.meltarel.checkprice.DB

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Process-wide holders for city loading state: the progress of a running catalogue load (null when
 * none runs) and the number of finished loads.
 */
object CityLoad {
    val progress = MutableStateFlow<Int?>(null)
    val loaded = MutableStateFlow(0)

    // Exposes progress as Compose state; a null progress reads as 0
    fun asState(): MutableState<Int> = object : MutableState<Int> {
        // Writing through this state sets progress, so a later read never returns null.
        override var value: Int
            get() = progress.value ?: 0
            set(v) { progress.value = v }
        override fun component1() = value
        override fun component2(): (Int) -> Unit = { value = it }
    }
}
