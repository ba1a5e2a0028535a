/*
 * Intercepts back presses while this composable is composed: with a previous navigation entry it
 * pops the stack, otherwise a first press shows a toast and arms a remembered flag, and a second
 * press while it is set finishes the activity. The callback is added to the activity's dispatcher
 * on entry and removed on disposal.
 */
package com.meltarel.checkprice.model

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun HandleBackPressedScreen(
    navHostController: NavController,
    context: Context
) {
    val activity = context as? Activity
    var doubleBackToExitPressedOnce by remember { mutableStateOf(false) }
    // Only the first composition's instance gets registered, since DisposableEffect(Unit) never
    // reruns; it still reads the flag through the remembered state.
    val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val prevEntry = navHostController.previousBackStackEntry

            if (prevEntry != null) {
                navHostController.popBackStack()
            } else {
                if (doubleBackToExitPressedOnce) {
                    activity?.finish()
                } else {
                    Toast.makeText(
                        context,
                        "Press again to exit",
                        Toast.LENGTH_SHORT
                    ).show()
                    // If the activity is not a LifecycleOwner, no reset is scheduled and the flag
                    // stays set.
                    doubleBackToExitPressedOnce = true
                    // A second back press must come within two seconds to exit
                    (activity as? LifecycleOwner)?.lifecycleScope?.launch {
                        delay(2000)
                        doubleBackToExitPressedOnce = false
                    }
                }
            }
        }
    }

    DisposableEffect(Unit) {
        (context as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(onBackPressedCallback)
        onDispose {
            onBackPressedCallback.remove()
        }
    }
}
