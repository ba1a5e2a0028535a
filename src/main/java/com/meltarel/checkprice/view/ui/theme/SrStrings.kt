/*
 * Supplies the app's Serbian Latin-script texts as a singleton that overrides members of
 * EnStrings. UI code holding an EnStrings reference gets these words whenever it is handed this
 * object. Fixed labels are overridden values. Parameterised texts are functions that splice shop
 * names, prices, distances, city names and counts into full sentences. Most counted nouns go
 * through the private helper p at the end of the file, which prefixes the number and passes three
 * candidate noun forms to slavicPlural. Any EnStrings member not overridden here keeps its
 * EnStrings text, and the two id lookups fall back to the caller's text for unknown ids.
 */
package com.meltarel.checkprice.view.ui.theme

import java.util.Locale

/** App language: Serbian, written in Latin script. */
object SrStrings : EnStrings() {
    override val backContentDescription = "Nazad"

    override val pointCameraAtBarcode = "Usmerite kameru na bar-kod:"
    override val enterProductNameTextHome = "Unesite naziv proizvoda"

    override val emptyItemslist = "Korpa je prazna"

    override val emptyBasketHint =
        "Dodajte proizvode sa kartice — grupisaćemo ih po prodavnicama i izračunati zbir za svaku."

    override val findProducts = "Pronađi proizvode"
    override val basketText = "Moja korpa"
    override val cameraHintText = "Skeniraj bar-kod"
    override val descriptionText =
        "Pronađite proizvode po povoljnim cenama i izaberite gde ćete kupiti."
    override val enterProductText = "Unesite naziv proizvoda"

    override val openShoppingList = "Otvori korpu"

    override val barcodeLabel = "Bar-kod"
    override val updated = "ažurirano"

    override val today = "Danas"
    override val yesterday = "Juče"
    override val cheapest = "Najjeftinije"
    override val onlyOneShop = "Trenutno ga prodaje samo ova prodavnica."
    override val cannotCompare =
        "Prodavnica ne objavljuje bar-kod proizvoda, pa ga ne možemo uporediti sa drugim prodavnicama."

    /**
     * Only a count of exactly 1 gets the singular sentence, and this function does not use p.
     * Every other value, including 0 and negatives, takes the plural wording: 1 gives "Cena u 1
     * prodavnici" and 4 gives "Cene u 4 prodavnica".
     */
    override fun pricesInShops(count: Int) =
        if (count == 1) "Cena u 1 prodavnici" else "Cene u $count prodavnica"

    override fun addToList(shop: String) = "U korpu · $shop"
    override fun removeFromList(shop: String) = "U korpi · ukloni"
    override fun addToBasket(shop: String, price: String) =
        "U korpu · $shop $price"

    /**
     * Returns "<count> <form>" through p. The one and many forms are identical here, so only
     * slavicPlural's few choice changes the noun. stops and branchesInCity pass the same three
     * forms.
     */
    override fun shopsCount(count: Int) = p(count, "prodavnica", "prodavnice", "prodavnica")

    override fun verdictAt(shop: String, price: String) =
        "U $shop: $price."

    /**
     * diff arrives already formatted as a price string, so currency symbols and decimals are
     * decided by the caller. This text only places it after the shop name.
     */
    override fun verdictCheaper(shop: String, diff: String) =
        "U $shop je $diff jeftinije."

    /**
     * After "od" the noun is genitive, so the one and few forms passed to p are both "prodavnice"
     * and only the many form differs. The shop name is inserted unchanged at the start of the
     * sentence.
     */
    override fun verdictCheapest(shop: String, count: Int) =
        "$shop je najjeftiniji od ${p(
            count,
            "prodavnice",
            "prodavnice",
            "prodavnica"
        )}."

    override val addedToList = "Dodato u korpu"
    override val removedFromList = "Uklonjeno iz korpe"
    override val couldNotUpdateList = "Korpa nije ažurirana"
    override val removeAll = "Ukloni sve"
    override val removeItem = "Ukloni iz korpe"

    override fun noResultsTitle(query: String) =
        "Ništa nije pronađeno za \u201E$query\u201C"

    override val noResultsHint =
        "Proverite pravopis, koristite manje reči ili probajte drugi naziv."

    override val notFoundScanTitle = "Ovog proizvoda još nema u našim prodavnicama"
    /**
     * The one form "prodavnici" is locative because it follows "u". The verdicts use the genitive
     * instead. The city name goes in parentheses after the counted shops.
     */
    override fun notFoundScanHint(shops: Int, city: String) =
        "Upoređujemo cene u ${
            p(
                shops,
                "prodavnici",
                "prodavnice",
                "prodavnica"
            )
        } ($city). Probajte pretragu po nazivu."

    override val searchByName = "Traži po nazivu"

    override val scannedBarcode = "Skenirani bar-kod"
    override val textSearch = "Pređi na pretragu po nazivu"
    /**
     * The count is printed as is, with an abbreviated unit and no plural selection, so every count
     * reads the same way. basketCounts reuses this text for its second half.
     */
    override fun itemsCount(count: Int) = "$count kom."

    override val typeToSearch = "Unesite bar 3 slova naziva"
    /**
     * Uses the same three genitive forms after "od" as verdictCheapest and verdictHereCheapest,
     * with "prodavnice" passed twice.
     */
    override fun cheapestOf(count: Int) =
        "Najjeftinije od ${p(
            count,
            "prodavnice",
            "prodavnice",
            "prodavnica"
        )}"

    override val or = "ili"
    override val scanBarcodeButton = "Skeniraj bar-kod"

    /**
     * A blank version (empty or only whitespace) selects the generic title. Otherwise removePrefix
     * drops a leading "vers " only when it is present, and substringBefore keeps the text before
     * the first " - ", or the whole string when there is none. For example, "vers 2.1 - fixes"
     * gives "Dostupna je verzija 2.1", and "2.1" gives the same result.
     */
    override fun updateTitle(version: String): String = if (version.isBlank()) {
        "Dostupna je nova verzija"
    } else {
        "Dostupna je verzija ${version.removePrefix("vers ").substringBefore(" - ")}"
    }

    override val updateDefaultNotes = "Ispravke i poboljšanja."
    override val updateNow = "Ažuriraj"
    override val updateLater = "Kasnije"
    override val updateRetry = "Pokušaj ponovo"
    override val updateDownloading = "Preuzimanje ažuriranja"
    override val updateFailed = "Ažuriranje nije uspelo"
    override val updatePermissionTitle = "Dozvolite ažuriranja"
    override val updatePermissionText =
        "Da biste instalirali novu verziju, dozvolite CheckPrice-u da instalira aplikacije na sledećem ekranu, pa se vratite."
    override val updateOpenSettings = "Otvori podešavanja"
    override val updateBlockedByVerifier =
        "Google Play zaštita nije dozvolila ažuriranje. Ponovo otvorite ažuriranje CheckPrice i izaberite \u201EIpak instaliraj\u201C ili ga preuzmite sa files.example."

    override val openProduct = "otvori cene u svim prodavnicama"
    override val addToListShort = "U korpu"
    override val inYourList = "u korpi"
    override val searchFieldLabel = "Pretraga proizvoda"
    override fun removeItemNamed(name: String) = "Ukloni $name iz korpe"
    override val removeAllTitle = "Ukloniti sve iz korpe?"
    override val removeAllText = "Biće uklonjeni svi proizvodi iz svih prodavnica."
    override val cancel = "Otkaži"
    override val flashOn = "uključen"
    override val flashOff = "isključen"

    /**
     * The few and many forms are both "proizvoda", so the count's plural category only matters for
     * the one form. Examples: "Pronađeno: 1 proizvod" if slavicPlural picks one.
     */
    override fun searchResults(count: Int) =
        "Pronađeno: ${p(count, "proizvod", "proizvoda", "proizvoda")}"

    override val selectedShop = "izabrano"

    // Home
    override val findWithLocation = "Odredi po lokaciji"
    override val findingCity = "Određujemo grad…"
    override val cityNotFoundTitle = "Grad nije pronađen"
    override val cityNotFound =
        "U vašoj blizini nema grada koji upoređujemo. Izaberite ga sa liste."
    override val currencyTitle = "Valuta"

    override val homeTitle = "Gde je danas jeftinije?"
    override val chooseCurrency = "izaberi valutu cena"
    override val chooseCity = "izaberi grad"

    /**
     * pct is inserted without clamping or rounding. A call with a city and 42 ends in "… 42%", so
     * the percentage range is whatever the caller supplies.
     */
    override fun loadingCityPrices(city: String, pct: Int) = "Učitavamo cene: $city… $pct%"
    override val yourCity = "Vaš grad"
    override val cityNote =
        "Cene, pretraga i korpa važe za izabrani grad; World ga upoređuje sa ostalima. Možete ga promeniti ovde u svakom trenutku."

    override val findCityTitle = "Odrediti vaš grad?"
    override val findCityText =
        "CheckPrice može da odredi grad i njegovu valutu po približnoj lokaciji. Ni za šta drugo se ne koristi."
    override val useMyLocation = "Odredi"
    override val chooseMyself = "Izabraću sam"

    /**
     * The city argument is used verbatim after "gradu". The same holds for foundText, movedTitle,
     * movedText and yesCity, so any localisation of the name must happen before the call.
     */
    override fun areYouIn(city: String) = "Da li ste u gradu $city?"
    override fun foundText(city: String) =
        "Nalazite se blizu grada $city. Cene i valuta biće za njega."

    override fun movedTitle(city: String) = "Sada ste u gradu $city?"
    override fun movedText(city: String) =
        "Nalazite se blizu grada $city. Prebaciti aplikaciju na njega?"

    override fun yesCity(city: String) = "Da, $city"
    override val noChoose = "Ne, izabraću"
    override val stay = "Ostavi"

    /**
     * The "%,d" pattern with Locale("sr") inserts the Serbian locale's grouping separator between
     * thousands, so 12345 gets a separator after "12". The noun stays the fixed genitive plural
     * for any count.
     */
    override fun searchProductsCount(count: Int): String {
        val grouped = "%,d".format(Locale("sr"), count)
        return "Pretraži $grouped proizvoda"
    }

    override val scanHeroText = "U prodavnici ste? Odmah ćete videti gde je jeftinije."
    override val recentlyChecked = "Nedavno pregledano"
    override fun cheapestAt(shop: String) = "Najjeftinije u $shop"
    override fun onlyAt(shop: String) = "Samo u $shop"

    override val recent = "Nedavno"
    override fun oftenCompared(city: String) = "Često se upoređuje: $city"
    /**
     * productsFor builds on this function, so changing these forms also changes the search-result
     * header text.
     */
    override fun productsCount(count: Int) =
        p(count, "proizvod", "proizvoda", "proizvoda")

    override fun productsFor(count: Int, query: String) =
        "${productsCount(count)} za \u201E$query\u201C"

    // Search
    override val filterLowest = "Najniža cena"
    override val sortMostShops = "Najviše prodavnica"
    override fun cheaperAt(shop: String, diff: String) = "$diff jeftinije u $shop"
    override val noFilterMatches = "Nijedan proizvod ne odgovara ovim filterima."
    override val resetFilters = "Poništi filtere"
    override val productNamePlaceholder = "Naziv proizvoda"
    override val scanAgain = "Skeniraj ponovo"

    override val filterAllShops = "Sve prodavnice"
    /**
     * The count and the plus sign mean "this many or more". The noun is fixed and does not go
     * through p.
     */
    override fun filterInShops(count: Int) = "U $count+ prodavnica"
    override val onlyInOneShop = "Samo u 1 prodavnici"
    override val inBasket = "U korpi"

    /**
     * Groups the product count the same way searchProductsCount does. The shop count goes through
     * p with locative forms because it follows "u". The city name goes in parentheses at the end.
     */
    override fun searchedProducts(count: Int, shops: Int, city: String): String {
        val grouped = "%,d".format(Locale("sr"), count)
        return "Pretražili smo $grouped proizvoda u ${
            p(shops, "prodavnici", "prodavnice", "prodavnica")
        } ($city)."
    }

    override val tipSpelling = "Proverite pravopis."
    override val tipFewerWords = "Koristite manje reči:"
    override val tipFewerWordsBody = "\u201Emleko\u201C umesto \u201Emleko 3,2%\u00A01\u00A0l\u201C."
    override val tipEnglish = "Probajte drugi naziv"
    override val tipEnglishBody = "— ili engleski: tako su proizvodi najčešće nazvani u katalozima."

    override val scanInstead = "Skeniraj bar-kod"
    override val clearSearch = "Obriši pretragu"

    override val pointCamera = "Usmerite kameru na bar-kod"
    override val holdSteady = "Držite mirno — poređenje cena otvara se čim se kod pročita."
    override val typeNameInstead = "Unesi naziv"
    override val close = "Zatvori"

    override val lastScan = "Poslednje skeniranje"
    override val open = "Otvori"

    override val cameraPermission =
        "Dozvolite pristup kameri da biste skenirali bar-kodove."
    override val allowCamera = "Dozvoli kameru"

    // Shopping list
    override val basketTitle = "Korpa"
    /**
     * Two counts are joined by a middle dot: products go through p with noun forms, and items
     * through itemsCount. For example, 2 products and 5 items give "2 <form> · 5 kom.".
     */
    override fun basketCounts(products: Int, items: Int): String {
        val n = p(products, "proizvod", "proizvoda", "proizvoda")
        return "$n · ${itemsCount(items)}"
    }

    override val cheapestWay = "Najjeftiniji način da kupite sve"
    override val planAsAdded = "Kako ste dodali"
    override fun planAllAt(shop: String) = "Sve u $shop"
    override fun planSplit(shops: String) = "Podeli: $shops"
    /**
     * Uses the accusative forms "prodavnicu/prodavnice/prodavnica" because the noun follows "na".
     * The plain shop count in stops uses "prodavnica" for one.
     */
    override fun planSplitMany(count: Int) =
        "Podeli na ${p(count, "prodavnicu", "prodavnice", "prodavnica")}"

    override fun stops(count: Int) = p(count, "prodavnica", "prodavnice", "prodavnica")
    override val cheapestOverall = "najjeftinije ukupno"
    override val alreadyCheapest =
        "Već najjeftinije: svaki proizvod je u prodavnici gde je danas najjeftiniji."
    override val alreadyCheapestOneShop =
        "Već najjeftinije: nijedna druga prodavnica ne prodaje sve ovo jeftinije."

    /**
     * amount is a preformatted money string that is only prefixed here. Currency formatting
     * belongs to the caller.
     */
    override fun save(amount: String) = "ušteda $amount"
    override val mostExpensive = "najskuplje"
    override val decreaseQuantity = "Manje"
    override val increaseQuantity = "Više"
    override fun quantity(count: Int) = "Količina $count"

    // Compare
    override fun youreIn(shop: String) = "Vi ste u $shop"
    override val whichShop = "U kojoj ste prodavnici?"
    override val chooseShop = "izaberi prodavnicu u kojoj ste"
    override val notInShop = "Nisam u prodavnici"
    override val youreHere = "vi ste ovde"
    override val here = "ovde"

    override fun verdictHere(shop: String, price: String) =
        "Vi ste u $shop: ovde $price."

    /**
     * Follows the same genitive pattern as verdictCheapest, with "prodavnice" for both one and
     * few, but prepends the shop where the user is.
     */
    override fun verdictHereCheapest(shop: String, count: Int) =
        "Vi ste u $shop — ovde je najjeftinije od ${
            p(
                count,
                "prodavnice",
                "prodavnice",
                "prodavnica"
            )
        }."

    override fun verdictNotHere(shop: String) =
        "$shop ovo trenutno ne prodaje."

    override val samePrice = "ista cena"

    // World
    override val worldTitle = "Cene u svetu"
    /**
     * The symbol follows the fixed amount 100, and the base city name appears after "u gradu".
     * Both are inserted unchanged.
     */
    override fun worldSubtitle(base: String, symbol: String) =
        "Koliko u drugim gradovima koštaju namirnice od 100 $symbol u gradu $base: isti proizvodi (isti bar-kod) po današnjem kursu."

    override val worldBase = "osnova"
    override val worldBaseSpoken = "osnova za poređenje"
    /**
     * The direction of the comparison is fixed by which of worldCheaper or worldDearer is called.
     * pct is printed as given, including any sign, followed by a percent symbol.
     */
    override fun worldCheaper(city: String, pct: Int, base: String) =
        "$city je $pct% jeftiniji od grada $base"

    override fun worldDearer(city: String, pct: Int, base: String) =
        "$city je $pct% skuplji od grada $base"

    override fun worldSame(city: String, base: String) = "$city košta isto kao $base"
    override val worldBaseCity = "sa njim se upoređuju ostali"
    override fun worldComparedWith(city: String) = "Poređenje sa: $city"
    override val worldChooseBase = "izaberi grad za poređenje"
    override fun worldThan(base: String) = "od grada $base"

    /**
     * Each form carries an adjective that agrees with the noun, so all three strings are full
     * phrases rather than single nouns passed to p.
     */
    override fun worldSameProducts(count: Int) =
        p(count, "isti proizvod", "ista proizvoda", "istih proizvoda")

    /**
     * ratesDate is inserted verbatim. Date formatting does not happen here, and the same applies
     * to worldCompareFootnote and worldLivingCompareFootnote.
     */
    override fun worldFootnote(ratesDate: String) =
        "Cene iz kataloga supermarketa; preračunato po kursu Narodne banke Gruzije od $ratesDate. Dodirnite grad da vidite sve proizvode."

    override val worldGroceries = "Korpa namirnica"
    override val worldItem = "Proizvod"
    override val worldDiff = "Razlika"
    override val worldIs = "je"
    override val worldCheaperWord = "jeftiniji"
    override val worldDearerWord = "skuplji"
    /**
     * stores is a caller-built list placed after the rates sentence with a trailing period added.
     */
    override fun worldCompareFootnote(stores: String, ratesDate: String) =
        "Preračunato po kursu Narodne banke Gruzije od $ratesDate; najjeftinija prodavnica u svakom gradu. $stores."

    override val worldCompare = "Uporedi →"
    override fun worldGroceriesIn(city: String) = "Namirnice u gradu $city"
    /**
     * true selects the cheaper wording and false the dearer one. There is no third branch, so this
     * function never produces an "equal" text.
     */
    override fun worldThanIn(cheaper: Boolean, base: String) =
        if (cheaper) "jeftinije nego $base" else "skuplje nego $base"

    override val worldAbroad = "U drugim gradovima"

    override val worldGroceriesTab = "Namirnice"
    /**
     * The few form "cene" differs, while the one and many forms are both "cena".
     */
    override fun worldItemsCompared(count: Int) =
        "upoređeno: ${p(count, "cena", "cene", "cena")}"

    override val worldLivingFootnote =
        "Objavljene cene: zvanične tarife, cenovnici lanaca, agregatori usluga i statistika stanovanja — svaka sa izvorom i datumom. Dodirnite grad da ih vidite."

    override fun worldLivingCompareFootnote(ratesDate: String) =
        "Preračunato po kursu Narodne banke Gruzije od $ratesDate. — = cena nije objavljena; takve stavke se ne upoređuju."

    override val worldIn = "u gradu"
    override val worldFree = "besplatno"
    override val worldNoData = "nema podataka"
    override val worldSource = "izvor"

    // Settings
    override val loadingPrices = "Učitavamo današnje cene…"
    override val noInternet = "Nema internet veze"
    override val settings = "Podešavanja"
    override val language = "Jezik"
    override val languageNote =
        "Interfejs i nazivi proizvoda. Pretraga ide po nazivima na ovom jeziku."

    override val cityAndCurrency = "Grad i valuta"
    override val locationDetection = "Određuj grad po lokaciji"
    override val locationOn =
        "Uključeno: aplikacija može da pita kad ste u drugom gradu"

    override val locationOff = "Isključeno: grad se bira ručno"
    override val about = "O aplikaciji"
    /**
     * Trims the version the same way updateTitle does but has no blank check. An empty v therefore
     * gives "Verzija " with nothing after the space.
     */
    override fun appVersion(v: String) =
        "Verzija ${v.removePrefix("vers ").substringBefore(" - ")}"

    override fun loadingLanguage(pct: Int) = "Učitavamo nazive proizvoda… $pct%"

    override val namesNote = "Nazivi koji još nisu prevedeni prikazani su na engleskom."

    /**
     * Matches id exactly and case-sensitively. Any id not listed, including the same id in other
     * capitals, returns fallback unchanged, so a city without a case here shows the caller's name.
     */
    override fun cityName(id: String, fallback: String) =
        when (id) {
            "tbilisi" -> "Tbilisi"
            "yerevan" -> "Jerevan"
            "belgrade" -> "Beograd"
            "warszawa" -> "Varšava"
            "istanbul" -> "Istanbul"
            "berlin" -> "Berlin"
            "dubai" -> "Dubai"
            "roma" -> "Rim"
            "paris" -> "Pariz"
            "madrid" -> "Madrid"
            "lisboa" -> "Lisabon"
            "buenosaires" -> "Buenos Ajres"
            "amsterdam" -> "Amsterdam"
            else -> fallback
        }

    /**
     * One table covers both group ids such as "housing" and individual price-item ids such as
     * "taxi_5km". Unknown ids fall back to the caller's text, as in cityName.
     */
    override fun livingName(id: String, fallback: String) =
        when (id) {
            "housing" -> "Stanovanje"
            "transport" -> "Prevoz"
            "services" -> "Usluge"
            "rent_m2_month" -> "Zakup po m² mesečno"
            "buy_m2" -> "Kupovina po m²"
            "rent_1br_month" -> "Zakup jednosobnog stana"
            "single_ticket" -> "Javni prevoz, vožnja"
            "monthly_pass" -> "Javni prevoz, mesec"
            "taxi_base" -> "Taksi, start"
            "taxi_km" -> "Taksi, po km"
            "taxi_5km" -> "Taksi, vožnja 5 km"
            "petrol95" -> "Benzin 95, litar"
            "diesel" -> "Dizel, litar"
            "lpg" -> "Autogas, litar"
            "haircut_men" -> "Muško šišanje"
            "haircut_women" -> "Žensko šišanje i feniranje"
            "manicure" -> "Manikir"
            "cleaning_hour" -> "Čišćenje, sat"
            "plumber_callout" -> "Dolazak vodoinstalatera"
            "shirt_cleaning" -> "Hemijsko čišćenje košulje"
            "gym_month" -> "Teretana, mesec"
            "cinema_ticket" -> "Bioskopska karta"
            "cappuccino" -> "Kapućino"
            "mobile_10gb" -> "Mobilni paket 10+ GB"
            "internet_100" -> "Kućni internet 100 Mbit"
            "gp_visit" -> "Pregled kod lekara opšte prakse"
            else -> fallback
        }

    override val cheapestPill = "najjeftinije"
    /**
     * Both plan and total arrive as finished strings, so plan labels like planAllAt or planSplit
     * must be built before this call.
     */
    override fun cheapestIs(plan: String, total: String) =
        "Najjeftinije: $plan, $total"

    override fun hasEverything(shops: String) = "Ima sve: $shops"
    override val noShopHasEverything = "Danas nijedna prodavnica nema sve artikle"
    /**
     * branch and distance come preformatted, with distance typically from meters or kilometers,
     * and are joined by a middle dot.
     */
    override fun nearestBranch(branch: String, distance: String) =
        "Najbliža: $branch · $distance"

    override fun straightLine(distance: String) = "$distance vazdušnom linijom"
    /**
     * minutes is an Int printed without rounding. driveRoute is identical apart from the travel
     * mode word.
     */
    override fun walkRoute(minutes: Int, distance: String) =
        "$minutes min peške · $distance"

    override fun driveRoute(minutes: Int, distance: String) =
        "$minutes min kolima · $distance"

    /**
     * Uses the same three forms as shopsCount, with "u gradu" appended after the counted noun.
     */
    override fun branchesInCity(count: Int) =
        "${p(count, "prodavnica", "prodavnice", "prodavnica")} u gradu"

    /**
     * m is printed as a plain integer with no grouping. kilometers takes a preformatted string, so
     * any decimal comma comes from the caller.
     */
    override fun meters(m: Int) = "${m} m"
    override fun kilometers(km: String) = "$km km"
    override val nearbyTitle = "Najbliže prodavnice"
    override val nearbyText =
        "Dozvolite lokaciju da biste videli najbližu prodavnicu svakog lanca i koliko vam treba do nje. Pitamo samo jednom. Za vreme putovanja vaša pozicija, zaokružena na oko 100 m, šalje se CheckPrice serveru, koji je koristi samo za rutu i ne beleži je."

    override val notNow = "Ne, hvala"
    override val shopMapCredit =
        "Lokacije prodavnica © OpenStreetMap saradnici, Overture Maps"

    override val showOnMap = "Na mapi"
    override val youAreHere = "Vi ste ovde"
    override val mapCredit = "Mapa © OpenStreetMap saradnici"
    override val tapShopOnMap = "Dodirnite prodavnicu na mapi da vidite adresu i rutu."
    override val noShopsOnMap = "Još ne znamo gde su ove prodavnice u ovom gradu."
    override val showRoute = "Ruta"
    override val routing = "Tražimo rutu…"
    override val openInNavigator = "Navigacija"
    override val noRouteFound = "Nema rute putevima do ove prodavnice."
    override val routeNeedsLocation = "Dozvolite lokaciju da biste videli rutu."
    override val myLocation = "Moja lokacija"
    override val whereAreYou = "Gde ste?"
    override val whereAreYouText =
        "Odavde računamo najbliže prodavnice i rute. Mesto ostaje na telefonu; za rute se šalje CheckPrice serveru zaokruženo na oko 100 m i ne beleži se."

    override fun nowChosen(place: String) = "Sada: $place"
    override val locating = "Određujemo…"
    override val currentLocation = "Trenutna lokacija"
    override val enterAddress = "Unesite adresu"
    override val pointOnMap = "Tačka na mapi"
    override val noLocationUseOther =
        "Nema pristupa lokaciji. Unesite adresu ili izaberite tačku na mapi."

    override val addressPlaceholder = "Ulica i broj"
    override val addressHint = "Unesite bar 3 slova ulice."
    override val addressNotFound =
        "Ništa nije pronađeno u ovom gradu. Pokušajte drugačije ili izaberite tačku na mapi."

    override val moveMapToPoint = "Pomerite mapu da oznaka bude tamo gde ste"
    override val choosePoint = "Ovde"
    override val setPlace = "Gde ste?"
    override val setPlaceHint = "Lokacija, adresa ili tačka na mapi, za najbliže prodavnice"
    override val choose = "Izaberi"
    override val change = "Promeni"
    override val routeNeedsPlace = "Recite nam gde ste da biste videli rutu."
    override val previousShop = "Prethodna prodavnica"
    override val nextShop = "Sledeća prodavnica"
    override val playTour = "Prikaži rute redom"
    override val pauseTour = "Pauza"
    /**
     * Prints the number with a fixed abbreviation for every value, with no plural selection.
     */
    override fun minutesShort(min: Int) = "$min min"
    override fun openIn(service: String) = "Otvori u $service"
}

/**
 * Builds "<n> <form>", with n printed by plain string conversion (no grouping) and the form chosen
 * by slavicPlural from one, few and many. It is private to this file. pricesInShops, itemsCount,
 * filterInShops, searchProductsCount and the product count in searchedProducts build their numbers
 * without it.
 */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
