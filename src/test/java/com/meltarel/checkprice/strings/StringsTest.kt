/*
 * Sets each entry of LANGUAGES through LanguageSetting.set and checks the global strings. Then it
 * checks the Russian and Ukrainian one, few and many forms of shopsCount.
 */
package com.meltarel.checkprice.strings

import com.meltarel.checkprice.view.ui.theme.LANGUAGES
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import com.meltarel.checkprice.view.ui.theme.RuStrings
import com.meltarel.checkprice.view.ui.theme.UkStrings
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The interface languages: switching to each of them, and the Slavic count forms. */
class StringsTest {

    @Test
    fun everyLanguageCodeSwitchesToItsOwnTranslation() {
        val english = LANGUAGES.first().strings
        LANGUAGES.forEach { lang ->
            LanguageSetting.set(lang.code)
            assertSame(lang.code, lang.strings, strings)
            // Non-English translations must not reuse the English settings label.
            if (lang.code != "en") assertNotEquals(lang.code, english.settings, strings.settings)
        }
        assertEquals(LANGUAGES.size, LANGUAGES.map { it.strings.settings }.toSet().size)
        // After the loop the last language is current. The unknown code is ignored, so strings
        // stays on the last entry.
        LanguageSetting.set("xx")
        assertSame(LANGUAGES.last().strings, strings)
    }

    @Test
    fun slavicCountsTakeOneFewOrManyForm() {
        // 1 and 21 take the one form and 3 and 22 the few form. 5, 11 and 112 take the many form.
        assertEquals(
            listOf("1 магазин", "3 магазина", "5 магазинов", "11 магазинов", "21 магазин", "22 магазина", "112 магазинов"),
            listOf(1, 3, 5, 11, 21, 22, 112).map(RuStrings::shopsCount),
        )
        // Ukrainian splits the same way, and 0 takes the many form.
        assertEquals(
            listOf("1 магазин", "4 магазини", "12 магазинів", "31 магазин", "0 магазинів"),
            listOf(1, 4, 12, 31, 0).map(UkStrings::shopsCount),
        )
    }
}
