/*
 * German texts for the app's interface, informal "du" form. A singleton object extends EnStrings
 * and overrides its members, so code typed as EnStrings gets German through ordinary dispatch, and
 * any member not overridden here keeps its EnStrings text. Fixed texts are plain vals. Functions
 * build sentences from caller values, choosing a singular form when a count is exactly 1, and some
 * reuse other members, as basketCounts and productsFor do with productsCount. The two lookup
 * functions, cityName and livingName, turn ids into German names and return the caller's fallback
 * for any id they don't know.
 */
package com.meltarel.checkprice.view.ui.theme

import java.util.Locale

/** German strings, informal "du". **/
object DeStrings : EnStrings() {

    /**
     * Each override replaces the EnStrings member of the same name, so a val here must keep the
     * type of the member it overrides, and a function must keep that member's parameter list for
     * the override to compile.
     */
    override val backContentDescription = "Zurück"
    override val pointCameraAtBarcode = "Kamera auf den Barcode richten:"
    override val enterProductNameTextHome = "Produktname eingeben"
    override val emptyItemslist = "Dein Warenkorb ist leer"
    override val emptyBasketHint =
        "Füge Produkte über die Produktkarte hinzu — wir gruppieren sie nach Geschäften, mit einer Summe für jedes."
    override val findProducts = "Produkte finden"
    override val basketText = "Mein Warenkorb"
    override val cameraHintText = "Barcode scannen"
    override val descriptionText =
        "Finde Produkte zu günstigen Preisen und entscheide, wo du kaufst."
    override val enterProductText = "Produktname eingeben"
    override val openShoppingList = "Warenkorb öffnen"
    override val barcodeLabel = "Barcode"
    override val updated = "aktualisiert"
    override val today = "Heute"
    override val yesterday = "Gestern"
    override val cheapest = "Am günstigsten"
    override val onlyOneShop = "Im Moment verkauft es nur dieses Geschäft."
    override val cannotCompare =
        "Dieses Geschäft veröffentlicht den Barcode nicht, daher können wir es nicht mit anderen vergleichen."

    /**
     * Only a count of exactly 1 takes the singular text; 0 and negative counts fall to the plural
     * branch, so 0 gives "Preise in 0 Geschäften". The plural uses the dative "Geschäften" because
     * it follows "in".
     */
    override fun pricesInShops(count: Int) =
        if (count == 1) "Preis in 1 Geschäft" else "Preise in $count Geschäften"

    /**
     * The shop name is inserted as given after a middle dot, so 'Spar' gives "In den Warenkorb ·
     * Spar".
     */
    override fun addToList(shop: String) = "In den Warenkorb · $shop"
    override fun removeFromList(shop: String) = "Im Warenkorb · entfernen"
    override fun addToBasket(shop: String, price: String) = "Hinzufügen · $shop $price"
    /**
     * Same count rule as pricesInShops, but with the nominative plural because no preposition
     * comes before it: 3 gives "3 Geschäfte", 1 gives "1 Geschäft".
     */
    override fun shopsCount(count: Int) =
        if (count == 1) "1 Geschäft" else "$count Geschäfte"

    /**
     * Both shop and price are inserted as given, so the price string must already carry its
     * currency and number format.
     */
    override fun verdictAt(shop: String, price: String) = "Bei $shop: $price."
    /**
     * The diff string goes in unchanged before "günstiger", so "Lidl" with "0,40 €" gives "Bei
     * Lidl 0,40 € günstiger."
     */
    override fun verdictCheaper(shop: String, diff: String) = "Bei $shop $diff günstiger."
    /**
     * The count is inserted with no singular branch, so this sentence reads naturally only for
     * counts above 1.
     */
    override fun verdictCheapest(shop: String, count: Int) =
        "$shop ist das günstigste von $count Geschäften."

    override val addedToList = "Zum Warenkorb hinzugefügt"
    override val removedFromList = "Aus dem Warenkorb entfernt"
    override val couldNotUpdateList = "Warenkorb konnte nicht aktualisiert werden"
    override val removeAll = "Alles entfernen"
    override val removeItem = "Aus dem Warenkorb entfernen"
    /**
     * The query sits between German opening and closing quotation marks exactly as typed; an empty
     * query yields an empty pair of quotes.
     */
    override fun noResultsTitle(query: String) = "Nichts gefunden für „$query“"
    override val noResultsHint =
        "Prüfe die Schreibweise, nutze weniger Wörter oder versuche einen anderen Namen."
    override val notFoundScanTitle = "Dieses Produkt ist noch in keinem unserer Geschäfte"
    /**
     * Both values are inserted as given, and the shop count always takes the plural "Geschäften",
     * with no singular branch.
     */
    override fun notFoundScanHint(shops: Int, city: String) =
        "Wir vergleichen Preise in $shops Geschäften in $city. Versuche die Suche nach Namen."
    override val searchByName = "Nach Namen suchen"
    override val scannedBarcode = "Gescannter Barcode"
    override val textSearch = "Zur Textsuche wechseln"
    /**
     * "Stück" has the same form in singular and plural, so both branches follow the same pattern:
     * 1 gives "1 Stück", 4 gives "4 Stück".
     */
    override fun itemsCount(count: Int) = if (count == 1) "1 Stück" else "$count Stück"
    override val typeToSearch = "Mindestens 3 Buchstaben eines Produktnamens eingeben"
    override fun cheapestOf(count: Int) = "Am günstigsten von $count Geschäften"
    override val or = "oder"
    override val scanBarcodeButton = "Barcode scannen"
    /**
     * A blank version string, including one of only spaces, picks the generic sentence. Otherwise
     * a leading "vers " is stripped and everything from the first " - " on is cut. "vers 2.4 -
     * fixes" gives "Version 2.4 ist verfügbar", and a plain "2.4" passes through unchanged because
     * both calls leave a string alone when it lacks the prefix or separator.
     */
    override fun updateTitle(version: String) = if (version.isBlank()) "Eine neue Version ist verfügbar"
        else "Version ${version.removePrefix("vers ").substringBefore(" - ")} ist verfügbar"
    override val updateDefaultNotes = "Fehlerbehebungen und Verbesserungen."
    override val updateNow = "Aktualisieren"
    override val updateLater = "Später"
    override val updateRetry = "Erneut versuchen"
    override val updateDownloading = "Update wird geladen"
    override val updateFailed = "Aktualisierung fehlgeschlagen"
    override val updatePermissionTitle = "Updates erlauben"
    override val updatePermissionText =
        "Um die neue Version zu installieren, erlaube CheckPrice im nächsten Bildschirm, Apps zu installieren, und komm dann zurück."
    override val updateOpenSettings = "Einstellungen öffnen"
    override val updateBlockedByVerifier =
        "Google Play Protect hat das Update nicht zugelassen. Öffne das CheckPrice-Update erneut und wähle „Trotzdem installieren“, oder lade es von dl.app-downloads.example."

    override val openProduct = "Preise in allen Geschäften öffnen"
    override val addToListShort = "In den Warenkorb"
    override val inYourList = "im Warenkorb"
    override val searchFieldLabel = "Produkte suchen"
    override fun removeItemNamed(name: String) = "$name aus dem Warenkorb entfernen"
    override val removeAllTitle = "Alles aus dem Warenkorb entfernen?"
    override val removeAllText = "Damit werden alle Produkte aus allen Geschäften entfernt."
    override val cancel = "Abbrechen"
    override val flashOn = "an"
    override val flashOff = "aus"
    override fun searchResults(count: Int) =
        if (count == 1) "1 Produkt gefunden" else "$count Produkte gefunden"
    override val selectedShop = "ausgewählt"

    override val homeTitle = "Wo ist es heute günstiger?"
    override val chooseCurrency = "Währung der Preise wählen"
    override val chooseCity = "Stadt wählen"
    /**
     * The percentage is printed as the integer received, followed by a percent sign, with no
     * clamping: 'Tiflis' and 42 give "Preise für Tiflis werden geladen… 42%".
     */
    override fun loadingCityPrices(city: String, pct: Int) =
        "Preise für $city werden geladen… $pct%"
    override val yourCity = "Deine Stadt"
    override val cityNote =
        "Preise, Suche und Warenkorb gelten für die gewählte Stadt; World vergleicht sie mit den anderen. Du kannst sie hier jederzeit ändern."
    override val findWithLocation = "Über meinen Standort finden"
    override val findingCity = "Stadt wird ermittelt…"
    override val cityNotFoundTitle = "Keine Stadt gefunden"
    override val cityNotFound = "Dein Standort liegt nicht bei einer Stadt, die wir vergleichen. Wähle eine aus der Liste."

    override val currencyTitle = "Währung"

    override val findCityTitle = "Deine Stadt finden?"
    override val findCityText =
        "CheckPrice kann deinen ungefähren Standort nutzen, um Stadt und Währung zu wählen. Für nichts anderes."
    override val useMyLocation = "Standort nutzen"
    override val chooseMyself = "Selbst wählen"
    /**
     * The city string is inserted unchanged, so callers wanting the German name must pass it
     * through cityName first.
     */
    override fun areYouIn(city: String) = "Bist du in $city?"
    override fun foundText(city: String) = "Du bist in der Nähe von $city. Preise und Währung werden dafür eingestellt."
    override fun movedTitle(city: String) = "Bist du jetzt in $city?"
    override fun movedText(city: String) = "Du bist in der Nähe von $city. App darauf umstellen?"
    override fun yesCity(city: String) = "Ja, $city"
    override val noChoose = "Nein, wählen"
    override val stay = "Bleiben"
    /**
     * The pattern "%,d" with Locale.GERMAN groups thousands with a period, so 12345 gives "12.345
     * Produkte durchsuchen"; a Locale.ENGLISH format would give a comma instead.
     */
    override fun searchProductsCount(count: Int) =
        "${"%,d".format(Locale.GERMAN, count)} Produkte durchsuchen"

    override val scanHeroText = "Im Geschäft? Sieh sofort, ob es woanders günstiger ist."
    override val recentlyChecked = "Zuletzt angesehen"
    override val recent = "Zuletzt"
    override fun cheapestAt(shop: String) = "Am günstigsten bei $shop"
    override fun onlyAt(shop: String) = "Nur bei $shop"
    override fun oftenCompared(city: String) = "Oft verglichen in $city"
    /**
     * Same singular rule as the other count functions; productsFor and basketCounts build on this,
     * so changing it changes their output too.
     */
    override fun productsCount(count: Int) =
        if (count == 1) "1 Produkt" else "$count Produkte"
    /**
     * The count text comes from productsCount and the query is quoted as in noResultsTitle: 1 and
     * "Milch" give "1 Produkt für „Milch“".
     */
    override fun productsFor(count: Int, query: String) =
        "${productsCount(count)} für „$query“"
    override val filterLowest = "Niedrigster Preis"
    override val sortMostShops = "Meiste Geschäfte"
    /**
     * The diff text comes first here, unlike verdictCheaper, so the same values read "0,40 €
     * günstiger bei Lidl".
     */
    override fun cheaperAt(shop: String, diff: String) = "$diff günstiger bei $shop"
    override val noFilterMatches = "Keine Produkte passen zu diesen Filtern."
    override val resetFilters = "Filter zurücksetzen"
    override val productNamePlaceholder = "Produktname"
    override val scanAgain = "Erneut scannen"
    override val filterAllShops = "Alle Geschäfte"
    /**
     * The plus sign means "at least", so 2 gives "In 2+ Geschäften"; there is no singular branch.
     */
    override fun filterInShops(count: Int) = "In $count+ Geschäften"
    override val onlyInOneShop = "Nur in 1 Geschäft"
    override val inBasket = "Im Warenkorb"
    /**
     * Uses the same German grouping as searchProductsCount, written with the fully qualified
     * Locale, which is the same class as the import. 1500 products in 4 shops in Berlin gives "Wir
     * haben 1.500 Produkte in 4 Geschäften in Berlin durchsucht."
     */
    override fun searchedProducts(count: Int, shops: Int, city: String) =
        "Wir haben ${"%,d".format(java.util.Locale.GERMAN, count)} Produkte in $shops Geschäften in $city durchsucht."
    override val tipSpelling = "Prüfe die Schreibweise."
    override val tipFewerWords = "Nutze weniger Wörter:"
    override val tipFewerWordsBody = "„Milch“ statt „Milch 3,5%\u00A01\u00A0l“."
    override val tipEnglish = "Versuche einen anderen Namen"
    override val tipEnglishBody = "— oder den englischen: so heißen Produkte in Katalogen am häufigsten."
    override val scanInstead = "Lieber den Barcode scannen"
    override val clearSearch = "Suche löschen"

    override val pointCamera = "Kamera auf einen Barcode richten"
    override val holdSteady = "Ruhig halten — der Preisvergleich öffnet sich, sobald der Code erkannt ist."
    override val typeNameInstead = "Lieber den Namen eingeben"
    override val close = "Schließen"
    override val lastScan = "Letzter Scan"
    override val open = "Öffnen"
    override val cameraPermission = "Erlaube die Kamera, um Barcodes zu scannen."
    override val allowCamera = "Kamera erlauben"

    override val basketTitle = "Warenkorb"
    /**
     * Joins the two count texts with a middle dot: 2 products and 5 items give "2 Produkte · 5
     * Stück".
     */
    override fun basketCounts(products: Int, items: Int) =
        "${productsCount(products)} · ${itemsCount(items)}"
    override val cheapestWay = "So kaufst du alles am günstigsten"
    override val planAsAdded = "Wie hinzugefügt"
    override fun planAllAt(shop: String) = "Alles bei $shop"
    /**
     * The shops argument is one ready-made string, so any list joining happens before this call.
     */
    override fun planSplit(shops: String) = "Aufteilen: $shops"
    override fun planSplitMany(count: Int) = "Auf $count Geschäfte aufteilen"
    /**
     * Gives the same text as shopsCount for every count.
     */
    override fun stops(count: Int) = if (count == 1) "1 Geschäft" else "$count Geschäfte"
    override val cheapestOverall = "insgesamt am günstigsten"
    override val alreadyCheapest =
        "Schon am günstigsten: jedes Produkt liegt im Geschäft, wo es heute am wenigsten kostet."
    override val alreadyCheapestOneShop =
        "Schon am günstigsten: kein anderes Geschäft verkauft das alles günstiger."
    /**
     * The amount is inserted as given, after the lowercase verb "spare".
     */
    override fun save(amount: String) = "spare $amount"
    override val mostExpensive = "am teuersten"
    override val decreaseQuantity = "Weniger"
    override val increaseQuantity = "Mehr"
    override fun quantity(count: Int) = "Menge $count"
    override fun youreIn(shop: String) = "Du bist bei $shop"
    override val whichShop = "In welchem Geschäft bist du?"
    override val chooseShop = "Geschäft wählen, in dem du bist"
    override val notInShop = "Nicht in einem Geschäft"
    override val youreHere = "du bist hier"
    override val here = "hier"
    /**
     * The shop name and price are inserted as given, in the same way as verdictAt, with "hier"
     * placed before the price.
     */
    override fun verdictHere(shop: String, price: String) = "Du bist bei $shop: hier $price."
    override fun verdictHereCheapest(shop: String, count: Int) =
        "Du bist bei $shop — hier am günstigsten von $count Geschäften."
    override fun verdictNotHere(shop: String) = "$shop verkauft das im Moment nicht."
    override val samePrice = "gleicher Preis"

    override val worldTitle = "Preise weltweit"
    /**
     * The symbol follows the fixed amount 100 and the base city name follows "in", both inserted
     * unchanged.
     */
    override fun worldSubtitle(base: String, symbol: String) =
        "Was Lebensmittel für 100 $symbol in $base anderswo kosten: dieselben Produkte (gleicher Barcode) zum heutigen Kurs."
    override val worldBase = "Basis"
    override val worldBaseSpoken = "die Vergleichsbasis"
    /**
     * The wording carries the direction, so pct is printed without a sign. Whether this text or
     * worldDearer is used decides "günstiger" or "teurer", and 12 gives "… ist 12% günstiger als
     * …".
     */
    override fun worldCheaper(city: String, pct: Int, base: String) =
        "$city ist $pct% günstiger als $base"
    override fun worldDearer(city: String, pct: Int, base: String) =
        "$city ist $pct% teurer als $base"
    override fun worldSame(city: String, base: String) =
        "$city kostet so viel wie $base"
    override val worldBaseCity = "alle werden damit verglichen"
    override fun worldComparedWith(city: String) = "Verglichen mit $city"
    override val worldChooseBase = "Vergleichsstadt wählen"
    override fun worldThan(base: String) = "als $base"
    override fun worldSameProducts(count: Int) =
        if (count == 1) "1 identisches Produkt" else "$count identische Produkte"
    /**
     * The rates date is inserted after "vom" exactly as formatted by the caller.
     */
    override fun worldFootnote(ratesDate: String) =
        "Preise aus den Katalogen der Supermärkte; umgerechnet zum Kurs der Nationalbank Georgiens vom $ratesDate. Tippe auf eine Stadt, um alle Produkte zu sehen."
    override val worldGroceries = "Lebensmittelkorb"
    override val worldItem = "Produkt"
    override val worldDiff = "Diff."
    override val worldIs = "ist"
    override val worldCheaperWord = "günstiger"
    override val worldDearerWord = "teurer"
    /**
     * The stores string is placed, as given, after the rates sentence and ends with its own
     * period.
     */
    override fun worldCompareFootnote(stores: String, ratesDate: String) =
        "Umgerechnet zum Kurs der Nationalbank Georgiens vom $ratesDate; günstigstes Geschäft je Stadt. $stores."
    override val worldCompare = "Vergleichen →"
    override fun worldGroceriesIn(city: String) = "Lebensmittel in $city kosten"
    /**
     * The flag alone picks the wording: true gives "weniger als in" followed by the base, and
     * false gives "mehr als in" followed by the base.
     */
    override fun worldThanIn(cheaper: Boolean, base: String) =
        if (cheaper) "weniger als in $base" else "mehr als in $base"
    override val worldAbroad = "In anderen Städten"
    override val worldGroceriesTab = "Lebensmittel"
    override fun worldItemsCompared(count: Int) =
        if (count == 1) "1 Preis verglichen" else "$count Preise verglichen"
    override val worldLivingFootnote =
        "Veröffentlichte Preise: offizielle Tarife, Preislisten der Ketten, Dienstleistungsportale und Wohnungsstatistiken — jeweils mit Quelle und Datum. Tippe auf eine Stadt, um sie zu sehen."
    override fun worldLivingCompareFootnote(ratesDate: String) =
        "Umgerechnet zum Kurs der Nationalbank Georgiens vom $ratesDate. — = kein veröffentlichter Preis; solche Positionen werden nicht verglichen."
    override val worldIn = "in"
    override val worldFree = "kostenlos"
    override val worldNoData = "keine Daten"
    override val worldSource = "Quelle"

    override val loadingPrices = "Die heutigen Preise werden geladen…"
    override val noInternet = "Keine Internetverbindung"

    override val settings = "Einstellungen"
    override val language = "Sprache"
    override val languageNote =
        "Oberfläche und Produktnamen. Die Suche nutzt die Namen in dieser Sprache."
    override val cityAndCurrency = "Stadt und Währung"
    override val locationDetection = "Stadt über den Standort finden"
    override val locationOn = "An: die App kann fragen, wenn du in einer anderen Stadt bist"
    override val locationOff = "Aus: die Stadt wird von Hand gewählt"
    override val about = "Über die App"
    /**
     * Trims the version the same way updateTitle does but has no blank check, so an empty v gives
     * "Version " with nothing after it.
     */
    override fun appVersion(v: String) = "Version " +
        v.removePrefix("vers ").substringBefore(" - ")
    /**
     * The percentage is printed as received, as in loadingCityPrices.
     */
    override fun loadingLanguage(pct: Int) = "Produktnamen werden geladen… $pct%"
    override val namesNote = "Noch nicht übersetzte Namen werden auf Englisch angezeigt."

    /**
     * Builds the id-to-name map on every call and looks up the exact id. Any id not listed,
     * including one that differs only in case, returns the fallback, so "tbilisi" gives "Tiflis"
     * but "Tbilisi" gives whatever fallback was passed.
     */
    override fun cityName(id: String, fallback: String) = mapOf(
        "tbilisi" to "Tiflis",
        "yerevan" to "Jerewan",
        "belgrade" to "Belgrad",
        "warszawa" to "Warschau",
        "istanbul" to "Istanbul",
        "berlin" to "Berlin",
        "dubai" to "Dubai",
        "roma" to "Rom",
        "paris" to "Paris",
        "madrid" to "Madrid",
        "lisboa" to "Lissabon",
        "buenosaires" to "Buenos Aires",
        "amsterdam" to "Amsterdam"
    )[id] ?: fallback

    /**
     * Same lookup pattern as cityName, for living-cost categories and items: a listed id such as
     * "diesel" gives "Diesel, Liter", and any unlisted id returns the fallback unchanged.
     */
    override fun livingName(id: String, fallback: String) = mapOf(
        "housing" to "Wohnen",
        "transport" to "Verkehr",
        "services" to "Dienstleistungen",
        "rent_m2_month" to "Miete pro m² und Monat",
        "buy_m2" to "Kauf pro m²",
        "rent_1br_month" to "Miete 2-Zimmer-Wohnung",
        "single_ticket" to "ÖPNV, Einzelfahrt",
        "monthly_pass" to "ÖPNV, Monatskarte",
        "taxi_base" to "Taxi, Grundpreis",
        "taxi_km" to "Taxi, pro km",
        "taxi_5km" to "Taxi, 5 km Fahrt",
        "petrol95" to "Super 95, Liter",
        "diesel" to "Diesel, Liter",
        "lpg" to "Autogas, Liter",
        "haircut_men" to "Herrenhaarschnitt",
        "haircut_women" to "Damenhaarschnitt mit Föhnen",
        "manicure" to "Maniküre",
        "cleaning_hour" to "Reinigung, Stunde",
        "plumber_callout" to "Klempner-Anfahrt",
        "shirt_cleaning" to "Hemd reinigen",
        "gym_month" to "Fitnessstudio, Monat",
        "cinema_ticket" to "Kinokarte",
        "cappuccino" to "Cappuccino",
        "mobile_10gb" to "Mobilfunk 10+ GB",
        "internet_100" to "Internet 100 Mbit/s",
        "gp_visit" to "Hausarztbesuch (privat)"
    )[id] ?: fallback

    override val cheapestPill = "am günstigsten"
    /**
     * Both values are inserted unchanged, the plan name first and the total after a comma.
     */
    override fun cheapestIs(plan: String, total: String) =
        "Am günstigsten: $plan, $total"
    override fun hasEverything(shops: String) = "Hat alles: $shops"
    override val noShopHasEverything = "Heute hat kein Geschäft alle Artikel"
    /**
     * The branch name and distance string are joined with a middle dot; the distance must already
     * carry its unit.
     */
    override fun nearestBranch(branch: String, distance: String) =
        "Am nächsten: $branch · $distance"
    override fun straightLine(distance: String) = "$distance Luftlinie"
    /**
     * Minutes use the abbreviation "Min.", and the distance follows a middle dot: 12 and "900 m"
     * give "12 Min. zu Fuß · 900 m".
     */
    override fun walkRoute(minutes: Int, distance: String) =
        "$minutes Min. zu Fuß · $distance"
    override fun driveRoute(minutes: Int, distance: String) =
        "$minutes Min. mit dem Auto · $distance"
    /**
     * Singular only for exactly 1 branch, as in the other count functions.
     */
    override fun branchesInCity(count: Int) =
        if (count == 1) "1 Filiale in der Stadt" else "$count Filialen in der Stadt"
    /**
     * Meters arrive as an integer and only get the unit added, while kilometers arrive as a
     * string, so any decimal comma in a value like "1,2" comes from the caller.
     */
    override fun meters(m: Int) = "$m m"
    override fun kilometers(km: String) = "$km km"

    override val nearbyTitle = "Nächste Geschäfte"
    override val nearbyText =
        "Erlaube den Standort, um die nächste Filiale jeder Kette und den Weg dorthin zu sehen. Wir fragen nur einmal. Für die Wegzeiten geht deine auf etwa 100 m gerundete Position an den CheckPrice-Server, der sie nur für die Route nutzt und nicht speichert."

    override val notNow = "Nein, danke"
    override val shopMapCredit = "Filialen © OpenStreetMap-Mitwirkende, Overture Maps"
    override val showOnMap = "Auf der Karte"
    override val youAreHere = "Du bist hier"
    override val mapCredit = "Karte © OpenStreetMap-Mitwirkende"
    override val tapShopOnMap = "Tippe auf ein Geschäft, um Adresse und Route zu sehen."
    override val noShopsOnMap = "Wir wissen noch nicht, wo diese Geschäfte in dieser Stadt sind."
    override val showRoute = "Route"
    override val routing = "Route wird berechnet…"
    override val openInNavigator = "Navigation"
    override val noRouteFound = "Keine Route über Straßen zu diesem Geschäft."
    override val routeNeedsLocation = "Erlaube den Standort, um die Route zu sehen."
    override val myLocation = "Mein Standort"
    override val whereAreYou = "Wo bist du?"
    override val whereAreYouText =
        "Von hier aus berechnen wir die nächsten Geschäfte und Routen. Der Ort bleibt auf dem Handy; für Routen geht er auf etwa 100 m gerundet an den CheckPrice-Server und wird nicht gespeichert."
    override fun nowChosen(place: String) = "Jetzt: $place"
    override val locating = "Standort wird ermittelt…"
    override val currentLocation = "Aktueller Standort"
    override val enterAddress = "Adresse eingeben"
    override val pointOnMap = "Punkt auf der Karte"
    override val noLocationUseOther =
        "Kein Zugriff auf den Standort. Gib eine Adresse ein oder wähle einen Punkt auf der Karte."
    override val addressPlaceholder = "Straße und Hausnummer"
    override val addressHint = "Mindestens 3 Buchstaben der Straße eingeben."
    override val addressNotFound =
        "Nichts in dieser Stadt gefunden. Versuche eine andere Schreibweise oder wähle einen Punkt auf der Karte."
    override val moveMapToPoint = "Verschiebe die Karte, bis die Nadel dort ist, wo du bist"
    override val choosePoint = "Hier"

    override val setPlace = "Wo bist du?"
    override val setPlaceHint = "Standort, Adresse oder Punkt auf der Karte, für die nächsten Geschäfte"
    override val choose = "Wählen"
    override val change = "Ändern"
    override val routeNeedsPlace = "Sag uns, wo du bist, um die Route zu sehen."
    override val previousShop = "Vorheriges Geschäft"
    override val nextShop = "Nächstes Geschäft"
    override val playTour = "Routen nacheinander zeigen"
    override val pauseTour = "Pause"
    /**
     * Uses the same "Min." abbreviation as walkRoute and driveRoute, so the three stay consistent.
     */
    override fun minutesShort(min: Int) = "$min Min."
    /**
     * The service name is inserted as given between "In" and "öffnen".
     */
    override fun openIn(service: String) = "In $service öffnen"
}
