/*
 * Starts the app: sets up the language and light system bars, then composes App inside the app
 * theme with an analytics instance.
 */
package com.meltarel.checkprice

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.model.App
import com.meltarel.checkprice.utils.setupSystemBars
import com.meltarel.checkprice.view.ui.theme.CheckpriceTheme
import com.meltarel.checkprice.view.ui.theme.LanguageSetting

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, since App reads LanguageSetting.code when it first composes.
        LanguageSetting.init(this)
        setupSystemBars(window, isLightTheme = true)
        setContent { CheckpriceTheme { App(this, FirebaseAnalytics.getInstance(this)) } }
    }
}
