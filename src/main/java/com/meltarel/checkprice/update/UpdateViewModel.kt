package com.meltarel.checkprice.update

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltarel.checkprice.view.ui.theme.strings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Runs [Updater.check] on first use and holds the resulting [UpdateState]
 * for the UI. "Later" postpones a given release for [POSTPONE_MS]; "Update"
 * downloads and hands the APK to the system installer.
 */
class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences = application.getSharedPreferences("updates", Context.MODE_PRIVATE)
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state

    private var checked = false

    /** Checks for an update at most once per view model instance. */
    fun checkOnce() {
        if (checked) return
        // This is set before launching, so repeated calls start no second check. A failed check is
        // not retried on this instance.
        checked = true
        viewModelScope.launch {
            // A thrown error or a null result leaves the state Idle.
            val info = runCatching { Updater.check(getApplication()) }
                .onFailure { Log.w(TAG, "update check failed", it) }
                .getOrNull() ?: return@launch

            // The key uses the release hash, so a postponement never hides a different release.
            val postponedAt = prefs.getLong("postponed_${info.sha256}", 0L)
            // The stored value is the time "Later" was tapped, not an end time. The prompt returns
            // once more than POSTPONE_MS has passed since then. The default 0 makes the elapsed
            // time huge, so a release that was never postponed is shown.
            if (System.currentTimeMillis() - postponedAt > POSTPONE_MS) {
                _state.value = UpdateState.Available(info)
            }
        }
    }

    /** Postpones the prompt for this release for [POSTPONE_MS]. */
    fun later(info: UpdateInfo) {
        prefs.edit().putLong("postponed_${info.sha256}", System.currentTimeMillis())
            .apply()
        _state.value = UpdateState.Idle
    }

    /**
     * Download and launch the system installer for [info].
     * Returns false if the user first needs to allow installs from this app
     * ([UpdateState.NeedsPermission] is set; [onResume] continues once granted).
     */
    fun update(context: Context, info: UpdateInfo): Boolean {
        if (!Updater.canInstall(context)) {
            _state.value = UpdateState.NeedsPermission(info)
            return false
        }
        viewModelScope.launch {
            _state.value = UpdateState.Downloading(info, 0f)
            runCatching {
                val apk = Updater.download(context, info) {
                    _state.value = UpdateState.Downloading(info, it)
                }
                Updater.install(context, apk)
            }.onSuccess {
                // Once the installer has been handed the APK, the prompt is cleared.
                _state.value = UpdateState.Idle
            }.onFailure {
                Log.e(TAG, "update failed", it)
                _state.value = UpdateState.Failed(
                    info, it.message ?: strings.updateFailed
                )
            }
        }
        return true
    }

    /** Continues a pending update once the install permission has been granted. */
    fun onResume(context: Context) {
        val s = _state.value
        if (s is UpdateState.NeedsPermission && Updater.canInstall(context)) {
            // update checks the permission again and moves the state out of NeedsPermission, so
            // repeated resumes don't start a second download.
            update(context, s.info)
        }
    }

    private companion object {
        const val TAG = "CheckPriceUpdate"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        const val POSTPONE_MS = 24L * 60 * 60 * 1000
    }
}
