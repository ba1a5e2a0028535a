/*
 * Launches MainActivity with the server down but with world.json and the catalogue key left in app
 * storage. It checks that the World tab still ranks Berlin against Tbilisi from that copy.
 */
package com.meltarel.checkprice.world

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.TestServer
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.view.ui.theme.strings
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With no internet the World tab compares the cities of the world.json cached by an earlier start. */
@RunWith(RobolectricTestRunner::class)
class WorldCacheTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /** An earlier start left the catalogue key and world.json behind; now the server is down. */
    @get:Rule
    val chain: RuleChain = appRule(rule) {
        TestServer.down()
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // The relative path is read from the test's working directory. The copy overwrites
        // whatever an earlier test left in filesDir.
        File("stubs/data/world/world.json").copyTo(File(ctx.filesDir, "world.json"), overwrite = true)
        // The key has the form city|language. commit, unlike apply, writes before it returns.
        ctx.getSharedPreferences("catalogue", Context.MODE_PRIVATE).edit().putString("loaded", "tbilisi|en").commit()
    }

    @Test
    fun worldTabComparesFromTheCachedCopy() {
        rule.waitUntil(30_000) { rule.onAllNodes(hasContentDescription("World")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("World").performClick()
        // With the server down, this 23% can only come from the cached file.
        val berlin = hasContentDescription(strings.worldDearer("Berlin", 23, "Tbilisi"), substring = true)
        rule.waitUntil(30_000) { rule.onAllNodes(berlin).fetchSemanticsNodes().isNotEmpty() }
    }
}
