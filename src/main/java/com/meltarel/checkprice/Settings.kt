package com.meltarel.checkprice

/**
 * Both flags start false, so debug output stays hidden until set at runtime.
 */
object Settings {
    var devDebugModeOn: Boolean = false
    var testModeOn: Boolean = false

    /** Base URL of the data server; runs and tests point it at a local server. */
    var dataServer: String = "https://data.example"
}
