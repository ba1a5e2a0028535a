package com.meltarel.checkprice.update

/** What [UpdatePrompt] shows; [UpdateViewModel] moves between the states. */
sealed interface UpdateState {
    data object Idle : UpdateState
    data class Available(val info: UpdateInfo) : UpdateState
    data class NeedsPermission(val info: UpdateInfo) : UpdateState
    /** [progress] is a 0..1 fraction of the package downloaded. */
    data class Downloading(val info: UpdateInfo, val progress: Float) : UpdateState
    data class Failed(val info: UpdateInfo, val message: String) : UpdateState
}
