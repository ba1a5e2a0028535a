/*
 * Checks two shell rules. LanguageSetting falls back to English for a device language it does not
 * know and ignores unknown picks. logFirebaseEvent logs an event with its parameters only when it
 * is given an analytics instance.
 */
package com.meltarel.checkprice.shell

import com.google.firebase.analytics.FirebaseAnalytics
import com.meltarel.checkprice.logFirebaseEvent
import com.meltarel.checkprice.view.ui.theme.KaStrings
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import com.meltarel.checkprice.view.ui.theme.strings
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Rules the shell rests on: language fallback, and analytics events reaching the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    @Test
    fun unknownDeviceLanguageFallsBackToEnglishAndUnknownPickIsIgnored() {
        val device = Locale.getDefault()
        // init reads the language from the default Locale, so the locale is swapped for an unknown
        // code and then restored in finally, which keeps later tests on the real locale.
        Locale.setDefault(Locale("xx"))
        try {
            LanguageSetting.init(RuntimeEnvironment.getApplication())
        } finally {
            Locale.setDefault(device)
        }
        assertEquals("en", LanguageSetting.code)
        LanguageSetting.set("ka")
        // The unknown code is ignored, so the language stays ka and strings stays the very
        // KaStrings object.
        LanguageSetting.set("zz")
        assertEquals("ka", LanguageSetting.code)
        assertSame(KaStrings, strings)
    }

    @Test
    fun logFirebaseEventSendsItsParamsToAnalytics() {
        val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        logFirebaseEvent(analytics, "search_product", mapOf("textFromUser" to "milk", "count" to 3))
        // This null call must log nothing. That is why exactly one captured line is expected: it
        // starts with the event name and holds key=value for each param.
        logFirebaseEvent(null, "never_sent")
        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertEquals(1, logged.size)
        assertTrue(logged[0], logged[0].startsWith("search_product") && "textFromUser=milk" in logged[0] && "count=3" in logged[0])
    }
}
