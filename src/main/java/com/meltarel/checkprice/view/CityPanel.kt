package com.meltarel.checkprice.view

import kotlinx.coroutines.flow.MutableStateFlow

// Shared flag telling whether the city panel is open.
object CityPanel { val open = MutableStateFlow(false) }
