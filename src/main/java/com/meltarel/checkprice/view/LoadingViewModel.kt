package com.meltarel.checkprice.view

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarel.checkprice.DB.prePopulateDbVersion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadingViewModel : ViewModel() {
    var showRetryButton: MutableState<Boolean> = mutableStateOf(false)
    var showContinueButton: MutableState<Boolean> = mutableStateOf(false)
    var navigateToHome: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Resets both buttons before each attempt, so a retry starts hidden and only a new failure
     * shows them again.
     */
    fun loadData(context: Context) {
        showRetryButton.value = false // Reset the retry button state
        showContinueButton.value = false // Reset the continue button state

        viewModelScope.launch {
            try {
                // Load the product database off the main thread
                withContext(Dispatchers.IO) {
                    prePopulateDbVersion(context)
                }

                // After loading the data, set the navigateToHome state to true
                withContext(Dispatchers.Main) {
                    navigateToHome.value = true
                }

            } catch (e: Exception) {
                // If an error occurs, show the "Retry" button
                showRetryButton.value = true
                // Only the exact message "No internet" also offers Continue; any other failure
                // leaves Retry as the sole choice.
                if (e.message == "No internet") {
                    showContinueButton.value = true
                }
            }
        }
    }

}
