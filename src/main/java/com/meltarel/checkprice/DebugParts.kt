/*
 * Debug and test aids that show only when Settings flags are set, plus an analytics helper. The
 * flags are read each time a function runs or a composable recomposes, so changing them takes
 * effect without a restart. The watermark passes data through three helpers: getCallerFileName
 * finds the calling screen's file, addSpacesBeforeUpperCase turns that name into words, and
 * stringToColor converts the colour argument. logFirebaseEvent copies a map of parameters into a
 * Bundle before logging the event.
 */
package com.meltarel.checkprice

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.view.ui.theme.strings

fun toast (context: Context, toastMessage: String) {
    if (Settings.devDebugModeOn) {Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show() }
}

@Composable
fun DisplayScreenWithWatermark(color: String = "#00FF00") {
    if (Settings.devDebugModeOn) {
        // The caller file "PriceListScreen.kt" becomes "PriceListScreen" and then "Price List
        // Screen".
        val screenName = addSpacesBeforeUpperCase(getCallerFileName())
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // At 10% opacity the 100sp text stays faint behind the screen.
            Text(
                text = screenName,
                modifier = Modifier
                    .alpha(0.1f)
                    .background(Color.Transparent)
                    .zIndex(-1f),
                color = stringToColor(color),
                fontSize = 100.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// File name of the frame right after DisplayScreenWithWatermark in the stack trace
fun getCallerFileName(): String {
    val stackTrace = Throwable().stackTrace
    // indexOfFirst returns -1 when no frame matches, so the +1 below reads index 0, this
    // function's own frame, giving "DebugParts".
    val currentElementIndex = stackTrace.indexOfFirst { it.methodName == "DisplayScreenWithWatermark" }
    val callerElement = stackTrace.getOrNull(currentElementIndex + 1)
    // The fallback covers a missing frame and a frame with no file name.
    return callerElement?.fileName?.removeSuffix(".kt") ?: "Unknown Screen"
}

fun addSpacesBeforeUpperCase(text: String): String {
    // The lookbehind needs a preceding character, so the first letter gets no space: "MainScreen"
    // gives "Main Screen" and "QRScan" gives "Q R Scan".
    return text.replace(Regex("(?<=.)([A-Z])"), " $1")
}

fun stringToColor(colorString: String): Color {
    // An unparseable string such as "green!" throws IllegalArgumentException and falls back to
    // green, which matches the default.
    return try {
        Color(android.graphics.Color.parseColor(colorString))
    } catch (e: IllegalArgumentException) {
        // Handle invalid color string
        Color.Green
    }
}

@Composable
fun PrintVersion() {
    // Either flag shows this, unlike toast and the watermark, which need devDebugModeOn.
    if (Settings.devDebugModeOn || Settings.testModeOn) {
        Box(
            modifier = Modifier.padding(start = 70.dp, top = 40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "vers 1.20.0-beta - open a shop in Glovo or Wolt"
            )
        }
    }
}
@Composable
fun PrintQRLink() {
    if (Settings.devDebugModeOn || Settings.testModeOn) {
        Box(
            modifier = Modifier.padding(start = 20.dp, top = 40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.qr_install_code),
                contentDescription = strings.backContentDescription,
                modifier = Modifier.size(42.dp)
            )
        }
    }
}

fun Logd(text: Any) {
    if (Settings.devDebugModeOn) {
        // toString lets any object be logged under the strings.debugText tag.
        Log.d (strings.debugText, text.toString())
    }
}

fun logFirebaseEvent(
    firebaseAnalytics: FirebaseAnalytics?,
    eventName: String,
    params: Map<String, Any?>? = null
) {
    // A null analytics instance makes the whole call a no-op.
    firebaseAnalytics?.let { analytics ->
        // Convert params to Bundle
        val bundle = Bundle()
        // The exact runtime type picks the put call, so 5 uses putInt and 5L uses putLong; a List
        // throws before logEvent, and the event is lost.
        params?.forEach { (key, value) ->
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                null -> bundle.putString(key, null) // Handle nulls
                else -> throw IllegalArgumentException("Unsupported type for Bundle")
            }
        }

        // Null params send no bundle, while an empty map sends an empty one.
        analytics.logEvent(eventName, if (params != null) bundle else null)
    }
}

/**
 * Outside debug mode callers get Color.Unspecified instead of the given colour.
 */
private fun debugColor(color: Color) = if (Settings.devDebugModeOn) color else Color.Unspecified
