/*
 * Exercises Updater and UpdateViewModel against the test server. check offers a release only when
 * its version code is higher. update waits for install permission and resumes on onResume. A bad
 * hash or an unreachable download ends in Failed with a message.
 */
package com.meltarel.checkprice.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules of the self-update: what counts as newer, the install permission, the sha256 check, failures. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pm get() = shadowOf(app.packageManager)
    /**
     * Calls Updater.check against the server on every read, and fails the test if it returns null.
     */
    private val info get() = runBlocking { Updater.check(app) }!!

    @Before
    fun server() {
        TestServer.start()
    }

    /** Runs the main looper until [done] holds for the state (or 10 s pass) and returns the state. */
    private fun UpdateViewModel.await(done: (UpdateState) -> Boolean): UpdateState {
        val end = System.currentTimeMillis() + 10_000
        while (!done(state.value) && System.currentTimeMillis() < end) {
            // Idling the main looper lets posted work run. The deadline turns a stuck state into a
            // failed assertion instead of a hang.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return state.value
    }

    @Test
    fun onlyAHigherVersionCodeIsOffered() {
        assertEquals(87L, info.versionCode)
        // With the installed version code raised to 87, the offered 87 is not higher, so check
        // returns null.
        pm.getInternalMutablePackageInfo(app.packageName).longVersionCode = 87
        assertNull(runBlocking { Updater.check(app) })
    }

    @Test
    fun missingPermissionIsAskedForThenTheCheckedPackageGoesToTheInstaller() {
        val vm = UpdateViewModel(app)
        pm.setCanRequestPackageInstalls(false)
        // Without permission, update returns false and keeps the offered info in NeedsPermission.
        assertFalse(vm.update(app, info))
        assertEquals(UpdateState.NeedsPermission(info), vm.state.value)
        assertEquals("package:${app.packageName}", Updater.installPermissionSettings(app).dataString)

        pm.setCanRequestPackageInstalls(true)
        // onResume retries the pending update. Success ends in Idle after starting an APK view
        // intent.
        vm.onResume(app)
        assertEquals(UpdateState.Idle, vm.await { it !is UpdateState.Downloading })
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }

    @Test
    fun damagedOrUnreachableDownloadFailsWithAMessage() {
        pm.setCanRequestPackageInstalls(true)
        val vm = UpdateViewModel(app)
        // The download does not match this sha256, so the state ends as Failed with a message
        // naming sha256.
        vm.update(app, info.copy(sha256 = "0".repeat(64)))
        val damaged = vm.await { it !is UpdateState.Downloading } as UpdateState.Failed
        assertTrue(damaged.message, "sha256" in damaged.message)

        // Captured before the server goes down, because each read of info asks the server again.
        val offered = info
        TestServer.down()
        vm.update(app, offered)
        val offline = vm.await { it !is UpdateState.Downloading } as UpdateState.Failed
        assertTrue(offline.message.isNotBlank())
    }
}
