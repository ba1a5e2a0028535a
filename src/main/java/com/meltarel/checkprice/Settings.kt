package com.meltarel.checkprice

/**
 * Both flags start false, so debug output stays hidden until set at runtime.
 */
object Settings {
    var devDebugModeOn: Boolean = false
    var testModeOn: Boolean = false
}
