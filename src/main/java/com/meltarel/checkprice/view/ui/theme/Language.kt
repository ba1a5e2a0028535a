package com.meltarel.checkprice.view.ui.theme

/**
 * The app's interface languages: English plus Russian, Ukrainian, Belarusian,
 * Serbian, German, Georgian and Armenian. The first entry is the base
 * [EnStrings] that every `XxStrings` extends, and the fallback language.
 */
val LANGUAGES: List<AppLanguage> = listOf(
    AppLanguage("en", "English", EnStrings()),
    AppLanguage("ru", "Русский", RuStrings),
    AppLanguage("uk", "Українська", UkStrings),
    AppLanguage("be", "Беларуская", BeStrings),
    AppLanguage("sr", "Srpski", SrStrings),
    AppLanguage("de", "Deutsch", DeStrings),
    AppLanguage("ka", "ქართული", KaStrings),
    AppLanguage("hy", "Հայերեն", HyStrings),
)
