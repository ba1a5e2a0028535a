/*
 * Supplies the Belarusian text for every screen: prompts, accessibility labels, and sentences
 * built from city names, shop names, prices and counts. Most members are fixed strings. The rest
 * are small functions that put their arguments into a Belarusian sentence. Any counted noun goes
 * through the private helper p, which writes the number and then the word form picked by
 * slavicPlural. The object extends EnStrings, so any member not overridden here keeps the text
 * defined there. Callers reach each string through the member itself and never build sentences
 * themselves, so grammar agreement stays in this file.
 */
package com.meltarel.checkprice.view.ui.theme

import java.util.Locale

/**
 * Belarusian strings.
 */
object BeStrings : EnStrings() {
    /**
     * Plain overrides like this one are constant values of the singleton. Changing one changes
     * that label everywhere the member is read.
     */
    override val homeTitle = "Дзе сёння танней?"
    override val chooseCurrency = "выбраць валюту цэн"
    override val chooseCity = "выбраць горад"
    override val yourCity = "Ваш горад"
    override val cityNote = "Цэны, пошук і кошык — для выбранага горада; World параўноўвае яго з астатнімі. Змяніць можна тут у любы момант."
    override val findWithLocation = "Вызначыць па месцазнаходжанні"
    override val findingCity = "Вызначаем горад…"
    override val cityNotFoundTitle = "Горад не знойдзены"
    override val cityNotFound = "Побач з вамі няма горада, які мы параўноўваем. Выберыце яго са спіса."
    override val currencyTitle = "Валюта"
    override val findCityTitle = "Вызначыць ваш горад?"
    override val findCityText = "CheckPrice можа вызначыць горад і яго валюту па прыблізным месцазнаходжанні. Больш яно ні для чаго не выкарыстоўваецца."
    override val useMyLocation = "Вызначыць"
    override val chooseMyself = "Выберу сам"
    override val noChoose = "Не, выберу"
    override val stay = "Пакінуць"
    /**
     * Here the city is put into the sentence as given; callers pass the name already resolved, for
     * example through cityName. The functions below do the same.
     */
    override fun areYouIn(city: String) = "Вы ў горадзе $city?"
    override fun foundText(city: String) = "Вы побач з горадам $city. Цэны і валюта будуць для яго."
    override fun movedTitle(city: String) = "Вы цяпер у горадзе $city?"
    override fun movedText(city: String) = "Вы побач з горадам $city. Пераключыць праграму на яго?"
    override fun yesCity(city: String) = "Так, $city"
    override val backContentDescription = "Назад"
    override val pointCameraAtBarcode = "Навядзіце камеру на штрыхкод:"
    override val enterProductNameTextHome = "Увядзіце назву тавару"
    override val emptyItemslist = "Кошык пусты"
    override val emptyBasketHint = "Дадавайце тавары з карткі — мы згрупуем іх па крамах і палічым выгаду для кожнай."
    override val findProducts = "Знайсці тавары"
    override val basketText = "Мой кошык"
    override val cameraHintText = "Сканаваць штрыхкод"
    override val descriptionText = "Знаходзьце тавары па выгадных цэнах і выбірайце, дзе купіць."
    override val enterProductText = "Увядзіце назву тавару"
    override val openShoppingList = "Адкрыць кошык"

    override val barcodeLabel = "Штрыхкод"
    override val updated = "абноўлена"
    override val today = "Сёння"
    override val yesterday = "Учора"
    override val cheapest = "Танней за ўсё"
    override val onlyOneShop = "Цяпер яго прадае толькі гэтая крама."
    override val cannotCompare = "Крама не публікуе штрыхкод тавару, таму параўнаць яго з іншымі крамамі нельга."
    override val addedToList = "Дададзена ў кошык"
    override val removedFromList = "Прыбрана з кошыка"
    override val couldNotUpdateList = "Не ўдалося абнавіць кошык"
    override val removeAll = "Прыбраць усё"
    override val removeItem = "Прыбраць з кошыка"
    override val noResultsHint = "Праверце напісанне, выкарыстайце менш слоў або паспрабуйце іншую назву."
    override val notFoundScanTitle = "Гэтага тавару пакуль няма ў нашых крамах"
    override val searchByName = "Шукаць па назве"
    override val scannedBarcode = "Адсканаваны штрыхкод"
    override val textSearch = "Перайсці да пошуку па назве"
    override val typeToSearch = "Увядзіце хаця б 3 літары назвы"
    override val or = "або"
    override val scanBarcodeButton = "Сканаваць штрыхкод"
    override val updateDefaultNotes = "Выпраўленні і паляпшэнні."
    override val updateNow = "Абнавіць"
    override val updateLater = "Пазней"
    override val updateRetry = "Паўтарыць"
    override val updateDownloading = "Загрузка абнаўлення"
    override val updateFailed = "Не ўдалося абнавіць"
    override val updatePermissionTitle = "Дазвольце абнаўленні"
    override val updatePermissionText = "Каб усталяваць новую версію, дазвольце CheckPrice усталёўваць праграмы на наступным экране і вярніцеся."
    override val updateOpenSettings = "Адкрыць налады"
    override val updateBlockedByVerifier = "Google Play Абарона не прапусціла абнаўленне. Адкрыйце абнаўленне CheckPrice яшчэ раз і выберыце «Усё роўна ўсталяваць» або спампуйце яго з downloads.example."
    /**
     * A blank version gives the generic title. Otherwise a leading "vers " is removed and
     * everything from " - " onward is cut, so "vers 1.4 - notes" becomes "1.4". A plain "2.0"
     * passes through unchanged, because removePrefix and substringBefore return the whole string
     * when the marker is absent.
     */
    override fun updateTitle(version: String) =
        if (version.isBlank()) "Даступная новая версія"
        else "Даступная версія ${version.removePrefix("vers ").substringBefore(" - ")}"
    override val openProduct = "адкрыць цэны ва ўсіх крамах"

    override val addToListShort = "У кошык"
    override val inYourList = "у кошыку"
    override val searchFieldLabel = "Пошук тавараў"
    override fun removeItemNamed(name: String) = "Прыбраць $name з кошыка"
    override val removeAllTitle = "Прыбраць усё з кошыка?"
    override val removeAllText = "Будуць прыбраны ўсе тавары з усіх крам."
    override val cancel = "Скасаваць"
    override val flashOn = "уключана"
    override val flashOff = "выключана"
    /**
     * The count goes through p with the one/few/many noun forms. The number itself is written by
     * p, so it must not be added again here.
     */
    override fun searchResults(count: Int) = "Знойдзена: ${p(count, "тавар", "тавары", "тавараў")}"
    override val selectedShop = "выбрана"

    /**
     * Exactly 1 gets its own wording with the singular noun. Every other count, including 0, uses
     * the plural sentence with the raw number.
     */
    override fun pricesInShops(count: Int) =
        if (count == 1) "Цана ў 1 краме" else "Цэны ў $count крамах"

    override fun addToList(shop: String) = "У кошык · $shop"
    override fun removeFromList(shop: String) = "У кошыку · прыбраць"
    override fun addToBasket(shop: String, price: String) = "У кошык · $shop $price"
    /**
     * This returns only the number and the noun, with no surrounding sentence, so callers can put
     * it into larger phrases.
     */
    override fun shopsCount(count: Int) = p(count, "крама", "крамы", "крам")

    override fun verdictAt(shop: String, price: String) = "У $shop: $price."
    override val samePrice = "тая ж цана"
    override fun verdictCheaper(shop: String, diff: String) = "У $shop на $diff танней."
    /**
     * After "з" (out of) the noun forms differ from the nominative ones used in shopsCount. That
     * is why these forms are passed to p instead of calling shopsCount. cheapestOf and
     * verdictHereCheapest repeat the same triple.
     */
    override fun verdictCheapest(shop: String, count: Int) =
        "$shop — найтанней з ${p(count, "крамы", "крам", "крам")}."

    override fun noResultsTitle(query: String) = "Нічога не знойдзена па запыце «$query»"
    /**
     * The noun forms here are the ones that follow "у" (in), for example p(3, …) gives "3 " plus
     * the chosen word. The second sentence is joined with + so that it stays one returned string.
     */
    override fun notFoundScanHint(shops: Int, city: String) =
        "Мы параўноўваем цэны ў ${p(shops, "краме", "крамах", "крамах")}: $city. " +
            "Паспрабуйце пашукаць па назве."

    /**
     * Items are counted with an abbreviation that does not change with the number, so p is not
     * used. For example, itemsCount(7) is "7 шт.".
     */
    override fun itemsCount(count: Int) = "$count шт."
    override fun cheapestOf(count: Int) = "Найтанней з ${p(count, "крамы", "крам", "крам")}"
    override val cheapestPill = "танней за ўсё"
    override val whichShop = "У якой вы краме?"
    override val chooseShop = "выбраць краму, дзе вы цяпер"
    override val notInShop = "Не ў краме"
    override val youreHere = "вы тут"
    override val here = "тут"

    override val worldTitle = "Цэны ў свеце"
    override val worldBase = "база"
    override val worldBaseSpoken = "база для параўнання"
    override val worldBaseCity = "з ім параўноўваюцца астатнія"
    override val worldChooseBase = "выбраць горад для параўнання"
    override val worldGroceries = "Прадуктовы кошык"
    override val worldItem = "Тавар"
    override val worldDiff = "Розніца"
    override val worldCheaperWord = "танней"
    override val worldDearerWord = "даражэй"
    override val worldCompare = "Параўнаць →"
    override val worldAbroad = "У іншых гарадах"
    override val worldGroceriesTab = "Прадукты"

    override val worldLivingFootnote = "Апублікаваныя цэны: афіцыйныя тарыфы, прайсы сетак, агрэгатары паслуг і статыстыка жылля — у кожнай крыніца і дата. Націсніце на горад, каб іх убачыць."
    override val worldIn = "у горадзе"
    override val worldFree = "бясплатна"
    override val worldNoData = "няма даных"
    override val worldSource = "крыніца"

    /**
     * The symbol is the currency sign of the base city and follows the amount 100. The base is the
     * base city's display name.
     */
    override fun worldSubtitle(base: String, symbol: String) =
        "Колькі каштуюць у іншых гарадах прадукты на 100 $symbol у горадзе $base: тыя ж тавары (той жа штрыхкод) па сённяшнім курсе."

    override fun worldCheaper(city: String, pct: Int, base: String) = "$city на $pct% танней, чым $base"
    override fun worldDearer(city: String, pct: Int, base: String) = "$city на $pct% даражэй, чым $base"
    override fun worldSame(city: String, base: String) = "$city каштуе столькі ж, колькі $base"

    override fun worldComparedWith(city: String) = "Параўнанне з: $city"
    override fun worldThan(base: String) = "чым $base"
    override val worldIs = ""
    /**
     * The whole adjective-plus-noun phrase agrees with the count, so both words are in each of the
     * three forms.
     */
    override fun worldSameProducts(count: Int) =
        p(count, "аднолькавы тавар", "аднолькавыя тавары", "аднолькавых тавараў")
    override fun worldFootnote(ratesDate: String) =
        "Цэны з каталогаў супермаркетаў; пералік па курсе Нацыянальнага банка Грузіі на $ratesDate. Націсніце на горад, каб убачыць усе тавары."

    override val loadingPrices = "Загружаем сённяшнія цэны…"
    override val languageNote = "Інтэрфейс і назвы тавараў. Пошук ідзе па назвах на гэтай мове."
    override fun loadingLanguage(pct: Int) = "Загружаем назвы тавараў… $pct%"
    override val noInternet = "Няма падключэння да інтэрнэту"
    override val settings = "Налады"
    override val language = "Мова"
    override val cityAndCurrency = "Горад і валюта"
    override val locationDetection = "Вызначаць горад па месцазнаходжанні"
    override val locationOn = "Уключана: праграма можа спытаць, калі вы ў іншым горадзе"
    override val locationOff = "Выключана: горад выбіраецца ўручную"
    override val about = "Пра праграму"
    override val namesNote = "Назвы, якія яшчэ не перакладзены, паказаны па-англійску."
    /**
     * This uses the same trimming as updateTitle but has no blank check, so callers pass the raw
     * version string.
     */
    override fun appVersion(v: String) = "Версія ${v.removePrefix("vers ").substringBefore(" - ")}"
    override val shopMapCredit = "Адрасы крам © удзельнікі OpenStreetMap, Overture Maps"
    override val showOnMap = "На карце"
    override val youAreHere = "Вы тут"
    override val mapCredit = "Карта © удзельнікі OpenStreetMap"
    override val tapShopOnMap = "Націсніце на краму на карце, каб убачыць адрас і маршрут."
    override val noShopsOnMap = "Мы пакуль не ведаем, дзе гэтыя крамы ў гэтым горадзе."
    override val showRoute = "Маршрут"
    override val routing = "Будуем маршрут…"
    override val openInNavigator = "Навігатар"
    override val noRouteFound = "Да гэтай крамы няма маршруту па дарогах."
    override val routeNeedsLocation = "Дазвольце доступ да месцазнаходжання, каб убачыць маршрут."
    override val myLocation = "Маё месцазнаходжанне"
    override val whereAreYou = "Дзе вы?"
    override val whereAreYouText = "Ад гэтага месца лічым бліжэйшыя крамы і маршруты. Месца захоўваецца на тэлефоне; для маршрутаў яно ідзе на сервер CheckPrice, акругленае прыкладна да 100 м, і не запісваецца."
    override val locating = "Вызначаем…"
    override val currentLocation = "Бягучае месцазнаходжанне"
    override val enterAddress = "Увесці адрас"
    override val pointOnMap = "Пункт на карце"
    override val noLocationUseOther = "Няма доступу да месцазнаходжання. Увядзіце адрас або пакажыце пункт на карце."
    override val addressPlaceholder = "Вуліца і нумар дома"
    override val addressHint = "Увядзіце хаця б 3 літары вуліцы."
    override val addressNotFound = "У гэтым горадзе нічога не знойдзена. Паспрабуйце інакш або пакажыце пункт на карце."
    override val moveMapToPoint = "Зрушце карту, каб метка стаяла там, дзе вы"
    override val choosePoint = "Тут"
    override val setPlace = "Дзе вы?"
    override val setPlaceHint = "Месцазнаходжанне, адрас або пункт на карце — для бліжэйшых крам"
    override val choose = "Паказаць"
    override val change = "Змяніць"
    override val routeNeedsPlace = "Пакажыце, дзе вы, каб убачыць маршрут."
    override val previousShop = "Папярэдняя крама"
    override val nextShop = "Наступная крама"
    override val playTour = "Паказаць маршруты па чарзе"
    override val pauseTour = "Паўза"
    override fun meters(m: Int) = "$m м"
    override fun kilometers(km: String) = "$km км"
    override fun minutesShort(min: Int) = "$min хв"
    override fun nowChosen(place: String) = "Цяпер: $place"
    override fun openIn(service: String) = "Адкрыць у $service"
    override val notNow = "Не, дзякуй"
    override val nearbyTitle = "Бліжэйшыя крамы"
    override val nearbyText = "Дазвольце доступ да месцазнаходжання, каб бачыць бліжэйшую краму кожнай сеткі і колькі да яе дабірацца. Спытаем адзін раз. Для часу ў дарозе ваша пазіцыя, акругленая прыкладна да 100 м, ідзе на сервер CheckPrice: ён выкарыстоўвае яе толькі для маршруту і не запісвае."

    /**
     * The map is built anew on each call and looked up by city id. An id not in the map, such as
     * "tokyo", returns the caller's fallback, so a new city still shows a name before it is
     * translated here.
     */
    override fun cityName(id: String, fallback: String): String =
        mapOf(
            "tbilisi" to "Тбілісі", "yerevan" to "Ерэван", "belgrade" to "Бялград",
            "warszawa" to "Варшава", "istanbul" to "Стамбул", "berlin" to "Берлін",
            "dubai" to "Дубай", "roma" to "Рым", "paris" to "Парыж", "madrid" to "Мадрыд",
            "lisboa" to "Лісабон", "buenosaires" to "Буэнас-Айрэс", "amsterdam" to "Амстэрдам",
        )[id] ?: fallback

    /**
     * The when works like cityName: each known id of a living-cost category or item returns its
     * Belarusian label, and any other id returns the fallback unchanged.
     */
    override fun livingName(id: String, fallback: String): String = when (id) {
            "housing" -> "Жыллё"
            "transport" -> "Транспарт"
            "services" -> "Паслугі"
            "rent_m2_month" -> "Арэнда за м² у месяц"
            "buy_m2" -> "Купля за м²"
            "rent_1br_month" -> "Арэнда кватэры з 1 спальняй"
            "single_ticket" -> "Грамадскі транспарт, паездка"
            "monthly_pass" -> "Грамадскі транспарт, месяц"
            "taxi_base" -> "Таксі, пасадка"
            "taxi_km" -> "Таксі, за км"
            "taxi_5km" -> "Таксі, паездка 5 км"
            "petrol95" -> "Бензін 95, літр"
            "diesel" -> "Дызель, літр"
            "lpg" -> "Газ, літр"
            "haircut_men" -> "Мужчынская стрыжка"
            "haircut_women" -> "Жаночая стрыжка з укладкай"
            "manicure" -> "Манікюр"
            "cleaning_hour" -> "Прыбіранне, гадзіна"
            "plumber_callout" -> "Выклік сантэхніка"
            "shirt_cleaning" -> "Хімчыстка кашулі"
            "gym_month" -> "Спартзала, месяц"
            "cinema_ticket" -> "Білет у кіно"
            "cappuccino" -> "Капучына"
            "mobile_10gb" -> "Мабільная сувязь 10+ ГБ"
            "internet_100" -> "Хатні інтэрнэт 100 Мбіт"
            "gp_visit" -> "Прыём тэрапеўта"
            else -> fallback
    }

    override fun cheapestIs(plan: String, total: String) = "Танней за ўсё: $plan, $total"
    override fun hasEverything(shops: String) = "Ёсць усё: $shops"
    override val noShopHasEverything = "Сёння ні ў адной краме няма ўсіх тавараў"
    override fun nearestBranch(branch: String, distance: String) = "Бліжэйшая: $branch · $distance"
    override fun straightLine(distance: String) = "$distance па прамой"
    override fun walkRoute(minutes: Int, distance: String) = "$minutes хв пешшу · $distance"
    override fun driveRoute(minutes: Int, distance: String) = "$minutes хв на машыне · $distance"
    override fun branchesInCity(count: Int) = "${p(count, "крама", "крамы", "крам")} у горадзе"

    /**
     * The long count is formatted first so that the digits can be grouped, while shops still goes
     * through p for noun agreement.
     */
    override fun searchedProducts(count: Int, shops: Int, city: String): String {
        // "%,d" with the Belarusian locale inserts that locale's grouping separator, so a count of
        // 12345 is shown with its thousands grouped instead of as five bare digits.
        val n = String.format(Locale("be"), "%,d", count)
        return "Мы шукалі сярод $n тавараў у ${p(shops, "краме", "крамах", "крамах")}: $city."
    }

    override fun loadingCityPrices(city: String, pct: Int) = "Загружаем цэны: $city… $pct%"
    override val basketTitle = "Кошык"
    override val cheapestWay = "Як купіць усё танней"

    /**
     * Two counts are joined with a middle dot: distinct products agree through p, and the item
     * total comes from itemsCount. For example, 3 products and 5 items give p(3, …) followed by "
     * · 5 шт.".
     */
    override fun basketCounts(products: Int, items: Int) =
        "${p(products, "тавар", "тавары", "тавараў")} · ${itemsCount(items)}"

    override val planAsAdded = "Як дадалі"
    override val cheapestOverall = "танней за ўсё"
    override val alreadyCheapest = "Ужо самы танны спосаб: кожны тавар у краме, дзе ён сёння танней за ўсё."
    override val alreadyCheapestOneShop =
        "Ужо танней за ўсё: ніводная іншая крама не прадае ўсё гэта танней."
    override fun planAllAt(shop: String) = "Усё ў $shop"
    override fun planSplit(shops: String) = "Падзяліць: $shops"
    /**
     * The shop count follows "на" (into), so the accusative form is passed for one and the
     * genitive forms for the rest.
     */
    override fun planSplitMany(count: Int) = "Падзяліць на ${p(count, "краму", "крамы", "крам")}"
    override fun stops(count: Int) = p(count, "крама", "крамы", "крам")
    override fun save(amount: String) = "эканомія $amount"
    override val mostExpensive = "даражэй за ўсё"
    override val decreaseQuantity = "Менш"
    override val increaseQuantity = "Больш"

    override fun worldCompareFootnote(stores: String, ratesDate: String) =
        "Пералік па курсе Нацыянальнага банка Грузіі на $ratesDate; самая танная крама ў кожным горадзе. $stores."

    override fun worldGroceriesIn(city: String) = "Прадукты ў горадзе $city"
    override fun worldLivingCompareFootnote(ratesDate: String) =
        "Пералік па курсе Нацыянальнага банка Грузіі на $ratesDate. — = цана не апублікавана; такія пазіцыі не параўноўваюцца."

    override fun quantity(count: Int) = "Колькасць $count"

    /**
     * The flag picks the comparative word and then the base name is appended. For example, true
     * with "Тбілісі" gives "танней, чым Тбілісі".
     */
    override fun worldThanIn(cheaper: Boolean, base: String): String =
        (if (cheaper) "танней, чым " else "даражэй, чым ") + base

    /**
     * The word "price" is counted here, not products, so prices and products use separate triples.
     */
    override fun worldItemsCompared(count: Int): String =
        "параўнана: ${p(count, "цана", "цэны", "цэн")}"
    override val inBasket = "У кошыку"

    override val onlyInOneShop = "Толькі ў 1 краме"
    override val recentlyChecked = "Нядаўна праглядалі"
    override val recent = "Нядаўнія"
    override val scanHeroText = "Вы ў краме? Адразу ўбачыце, дзе гэты тавар танней."

    override fun cheaperAt(shop: String, diff: String) = "у $shop на $diff танней"
    /**
     * The number is followed by a plus sign to mean "at least this many shops". p is not used
     * because the noun form stays fixed after the number.
     */
    override fun filterInShops(count: Int) = "У $count+ крамах"

    override val noFilterMatches = "Пад гэтыя фільтры нічога не падыходзіць."
    override val resetFilters = "Скінуць фільтры"
    override val filterLowest = "Спачатку танныя"
    override val sortMostShops = "Больш крам"
    override val productNamePlaceholder = "Назва тавару"
    override val scanAgain = "Сканаваць зноў"
    override val filterAllShops = "Усе крамы"

    override fun youreIn(shop: String) = "Вы ў $shop"

    override fun productsCount(count: Int) = p(count, "тавар", "тавары", "тавараў")
    /**
     * This reuses productsCount so that the counted noun matches the standalone count exactly.
     */
    override fun productsFor(count: Int, query: String) =
        "${productsCount(count)} па запыце «$query»"

    /**
     * This uses the same locale grouping as searchedProducts, but the noun is fixed in the
     * genitive plural because it follows "сярод" (among).
     */
    override fun searchProductsCount(count: Int) =
        "Пошук сярод ${String.format(Locale("be"), "%,d", count)} тавараў"

    override fun cheapestAt(shop: String) = "Танней за ўсё ў $shop"
    override fun onlyAt(shop: String) = "Толькі ў $shop"
    override fun oftenCompared(city: String) = "Часта параўноўваюць: $city"

    override fun verdictHere(shop: String, price: String) = "Вы ў $shop: тут $price."
    override fun verdictHereCheapest(shop: String, count: Int) =
        "Вы ў $shop — тут найтанней з ${p(count, "крамы", "крам", "крам")}."

    override fun verdictNotHere(shop: String) = "У $shop гэтага цяпер няма."
    override val tipSpelling = "Праверце напісанне."
    override val tipFewerWords = "Выкарыстайце менш слоў:"
    override val tipFewerWordsBody = "«малако» замест «малако 3,2%\u00a01\u00a0л»."
    override val tipEnglish = "Паспрабуйце іншую назву"
    override val tipEnglishBody = "— або англійскую: так тавары часцей за ўсё названы ў каталогах."
    override val scanInstead = "Адсканаваць штрыхкод"
    override val clearSearch = "Ачысціць пошук"
    override val pointCamera = "Навядзіце камеру на штрыхкод"
    override val holdSteady = "Трымайце роўна — параўнанне цэн адкрыецца, як толькі код прачытаецца."
    override val typeNameInstead = "Увесці назву"
    override val close = "Закрыць"
    override val lastScan = "Апошні скан"
    override val open = "Адкрыць"
    override val cameraPermission = "Дазвольце доступ да камеры, каб сканаваць штрыхкоды."
    override val allowCamera = "Дазволіць камеру"
}

/**
 * This helper is private to the file and is shared by the members above. It writes the number, a
 * space, and then whichever of the three forms slavicPlural returns for n, so callers pass only
 * the forms and never repeat the number.
 */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
