/*
 * Checks and requests the app's runtime permissions against a list fixed once from the device's
 * SDK level. allRuntimePermissionsGranted reports whether every listed permission is held, and
 * getRuntimePermissions asks only for the missing ones; both rely on the same ContextCompat check.
 * Requesting is asynchronous, so the outcome must be read later in the activity's result callback
 * or by checking again.
 */
package com.meltarel.checkprice.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The runtime permissions the app asks for. */
object PermissionsHandler {
    /**
     * Request code handed to requestPermissions and returned to the activity's result callback to
     * identify this request.
     */
    private const val PERMISSION_REQUESTS = 1

    /**
     * All must be granted for allRuntimePermissionsGranted to return true. From Android 13 storage
     * permissions are always reported denied, so only the camera is asked for there.
     */
    private val REQUIRED_RUNTIME_PERMISSIONS =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

    fun allRuntimePermissionsGranted(context: Context): Boolean {
        for (permission in REQUIRED_RUNTIME_PERMISSIONS) {
            if (!isPermissionGranted(context, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Skips the system dialog entirely when nothing is missing.
     */
    fun getRuntimePermissions(activity: ComponentActivity) {
        val permissionsToRequest =
            REQUIRED_RUNTIME_PERMISSIONS.filterNot { isPermissionGranted(activity, it) }
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                activity,
                permissionsToRequest.toTypedArray(),
                PERMISSION_REQUESTS
            )
        }
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
