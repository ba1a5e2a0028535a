/*
 * Holds a first-loading flag that starts true and is exposed to observers only as read-only
 * LiveData.
 */
package com.meltarel.checkprice.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    private val _isFirstLoading = MutableLiveData(true)
    val isFirstLoading: LiveData<Boolean> get() = _isFirstLoading
}
