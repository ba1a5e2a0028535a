/*
 * Holds the English interface text as open properties and functions on one class, so callers read
 * wording from an instance and a subclass can replace any single string or formatter. Fixed labels
 * are plain properties. Text that depends on a count, name, price, city or percentage is a
 * function that builds the sentence when called. Where a count chooses the wording, only exactly 1
 * gets the singular form. Large counts are grouped with the English locale whatever the device
 * setting, and version text is trimmed from a form like "vers A.B - note".
 */
package com.meltarel.checkprice.view.ui.theme

import java.util.Locale

/**
 * The English text of the interface.
 */
open class EnStrings {
    open val appName = "CheckPrice"
    open val backContentDescription = "Back"
    open val pointCameraAtBarcode = "Point camera at barcode:"
    /**
     * The double line break leaves an empty line between the two phrases when the text is shown on
     * several lines.
     */
    open val loadingText = "start to enter...\n\nthe text to search"
    open val enterProductNameTextHome = "Enter a product name"

    open val listOfItems = "List of Items"
    open val goToItemslist = "Go to my shopping list"
    open val emptyItemslist = "Your basket is empty"
    open val emptyBasketHint = "Add products from the product card — we’ll group them by shop with a total for each."
    open val findProducts = "Find products"
    open val outOfStock = "Out of stock"
    open val basketText = "My basket"
    open val debugText = "Debug"
    open val cameraHintText = "Scan barcode"
    open val descriptionText = "Find products at bargain prices and choose where to buy."
    open val enterProductText = "Enter the product name"
    /**
     * Starts with a line break, as screenHeightDpText also does, so each one begins a new line
     * when it is appended after other debug text.
     */
    open val fontScaleText = "\n" + "fontScale: "
    open val screenHeightDpText = "\n" + "screenHeightDp: "
    open val screenWidthDpText = "screenWidthDp: "

    /**
     * Has the version before " - " and a note after it; appVersion and updateTitle strip the
     * leading "vers " and cut at " - " when they get text of this shape.
     */
    open val versionNumber = "vers 1.20.0-beta - open a shop in Glovo or Wolt"
    /**
     * Evaluated once, when the instance is constructed, from the value versionNumber gives at that
     * moment. It is not rebuilt later.
     */
    open val debugModeText = "debug mode: on" + "\n" + "App Version: " + versionNumber + "\n"
    open val currencyLabel = "₾"
    open val openShoppingList = "Open shopping list"
    open val barcodeLabel = "Barcode"
    open val updated = "updated"
    open val today = "Today"
    open val yesterday = "Yesterday"
    /**
     * Only a count of exactly 1 gets the singular sentence. Zero and every other value take the
     * plural form, so 3 gives "Prices in 3 shops".
     */
    open fun pricesInShops(count: Int) = if (count == 1) "Price in 1 shop" else "Prices in $count shops"
    open val cheapest = "Cheapest"
    open val onlyOneShop = "Only this shop sells it right now."
    open val cannotCompare = "This shop does not publish the product's barcode, so we cannot compare it with other shops."
    open val addedToList = "Added to your list"
    open val removedFromList = "Removed from your list"
    open val couldNotUpdateList = "Could not update your list"
    open val removeAll = "Remove all"

    open val openProduct = "open prices in all shops"

    /**
     * The shop name is inserted after a middle dot as given, so "X" gives "Add to list · X".
     */
    open fun addToList(shop: String) = "Add to list · $shop"
    open val addToListShort = "Add to list"
    open fun removeFromList(shop: String) = "In your basket · remove"
    /**
     * The price comes in already formatted as text, so the caller decides its decimals and
     * currency sign: ("X", "3.50 ₾") gives "Add · X 3.50 ₾".
     */
    open fun addToBasket(shop: String, price: String) = "Add · $shop $price"
    open val inYourList = "in your list"
    open val searchFieldLabel = "Search products"
    open val removeAllTitle = "Remove everything from your list?"
    open val removeAllText = "This removes all products from all shops."
    open val cancel = "Cancel"
    open val flashOn = "on"
    open val flashOff = "off"
    open val selectedShop = "selected"

    // ----- Home: city, currency, search, history -----
    open val homeTitle = "Where is it cheaper today?"
    open val homeCity = "Tbilisi"
    open val chooseCurrency = "choose the currency for prices"
    open val chooseCity = "choose your city"
    open val yourCity = "Your city"
    open val cityNote = "Prices, search and the basket are for the city you choose; World compares it with the others. You can change it here any time."
    open val findWithLocation = "Find with my location"
    open val findingCity = "Finding your city…"
    open val cityNotFoundTitle = "No city found"
    open val cityNotFound = "Your location isn’t near a city we compare. Choose one from the list."
    open val currencyTitle = "Currency"
    open val findCityTitle = "Find your city?"
    open val findCityText = "CheckPrice can use your approximate location to pick your city and its currency. Nothing else is done with it."
    open val useMyLocation = "Use my location"
    open val chooseMyself = "Choose myself"
    open val noChoose = "No, choose"
    open val stay = "Stay"
    open val scanHeroText = "In a shop? See instantly if it’s cheaper elsewhere."
    open val recentlyChecked = "Recently checked"
    open val recent = "Recent"

    // ----- Search results: filters and sort -----
    open val filterLowest = "Lowest price"
    open val sortMostShops = "Most shops"
    open val noFilterMatches = "No products match these filters."
    open val resetFilters = "Reset filters"

    open val productNamePlaceholder = "Product name"

    open val scanAgain = "Scan again"
    open val filterAllShops = "All shops"
    open val onlyInOneShop = "Only in 1 shop"
    open val inBasket = "In basket"

    // ----- In-app update -----
    open fun updateTitle(version: String) =
        if (version.isBlank()) "A new version is available"
        else "Version " + version.removePrefix("vers ").substringBefore(" - ") + " is available"
    open val updateDefaultNotes = "Fixes and improvements."
    open val updateNow = "Update"
    open val updateLater = "Later"
    open val updateRetry = "Try again"
    open val updateDownloading = "Downloading update"
    open val updateFailed = "Could not update"
    open val updatePermissionTitle = "Allow updates"
    open val updatePermissionText = "To install the new version, allow CheckPrice to install apps in the next screen, then come back."
    open val updateOpenSettings = "Open settings"
    open val updateBlockedByVerifier = "Google Play Protect did not allow the update. Open the CheckPrice update again and choose “Install anyway” if Play Protect asks, or download it from dl.app-updates.example."

    open val removeItem = "Remove from list"

    // ----- Price checker: not-found hints -----
    open val noResultsHint = "Check the spelling, use fewer words, or try the English name (for example “milk”, “bread”)."
    open val notFoundScanTitle = "This product is not in our shops yet"
    open val searchByName = "Search by name"

    open val scannedBarcode = "Scanned barcode"
    open val textSearch = "Switch to text search"
    open val typeToSearch = "Type at least 3 letters of a product name"
    open val or = "or"
    open val scanBarcodeButton = "Scan a barcode"

    /**
     * Shop and price are inserted without any formatting: ("X", "2.10 ₾") gives "At X: 2.10 ₾.".
     */
    open fun verdictAt(shop: String, price: String) = "At $shop: $price."
    /**
     * diff is the price difference as preformatted text: ("X", "0.40 ₾") gives "X is 0.40 ₾
     * cheaper.".
     */
    open fun verdictCheaper(shop: String, diff: String) = "$shop is $diff cheaper."

    open val previousShop = "Previous shop"
    open val nextShop = "Next shop"
    open val playTour = "Show the routes in turn"
    open val pauseTour = "Pause"

    open val decreaseQuantity = "Fewer"
    open val increaseQuantity = "More"
    open val whichShop = "Which shop are you in?"
    open val chooseShop = "choose the shop you are in"
    open val notInShop = "Not in a shop"
    open val youreHere = "you’re here"
    open val here = "here"

    // ----- World baskets -----
    open val worldTitle = "World baskets"
    open val worldBase = "base"
    open val worldBaseSpoken = "the base for comparison"
    open val worldBaseCity = "everything is compared with it"
    open val worldChooseBase = "choose the city to compare with"
    open val worldGroceries = "Groceries basket"
    open val worldItem = "Item"
    open val worldDiff = "Diff"
    open val worldIs = "is"
    open val worldCheaperWord = "cheaper"
    open val worldDearerWord = "more expensive"

    // ----- Living costs -----
    open val worldLivingFootnote = "Published prices: official tariffs, chains’ price lists, service aggregators and housing statistics; each with its source and date. Tap a city to see them."
    open val worldIn = "in"
    open val worldFree = "free"
    open val worldNoData = "no data"
    open val worldSource = "source"
    open val loadingPrices = "Loading today’s prices…"
    open val noInternet = "No internet connection"
    /**
     * pct is printed as a whole number followed by a percent sign and is not limited to any range,
     * so ("X", 42) gives "Loading X prices… 42%".
     */
    open fun loadingCityPrices(city: String, pct: Int) = "Loading $city prices… $pct%"

    // ----- City auto-detection: asks before switching -----
    open fun areYouIn(city: String) = "Are you in $city?"
    open fun foundText(city: String) = "Your location is near $city. Prices and the currency will be set for it."
    open fun movedTitle(city: String) = "You’re in $city now?"
    open fun movedText(city: String) = "Your location is near $city. Switch the app to it?"
    open fun yesCity(city: String) = "Yes, $city"

    // ----- Settings -----
    open val settings = "Settings"
    open val language = "Language"
    open val languageNote = "Interface and product names. Search uses the names in this language."
    open val cityAndCurrency = "City and currency"
    open val locationDetection = "Find my city by location"
    open val locationOn = "On: the app may ask when you are in another city"
    open val locationOff = "Off: the city is chosen by hand"
    open val about = "About"
    open val namesNote = "Names not translated yet are shown in English."

    /**
     * Only 1 gives "1 shop". Any other count, 0 included, gives "N shops".
     */
    open fun shopsCount(count: Int) = if (count == 1) "1 shop" else "$count shops"
    /**
     * count is the number of shops in the comparison and always takes the plural word.
     */
    open fun verdictCheapest(shop: String, count: Int) = "$shop is the cheapest of $count shops."
    open fun noResultsTitle(query: String) = "Nothing found for “$query”"
    open fun notFoundScanHint(shops: Int, city: String) = "We compare prices in $shops shops in $city. Try searching by name."
    open fun removeItemNamed(name: String) = "Remove $name from list"
    /**
     * Singular only for 1, so 0 gives "0 products found".
     */
    open fun searchResults(count: Int) = if (count == 1) "1 product found" else "$count products found"
    /**
     * basketCounts builds its items part with this function, so an override here also changes that
     * text.
     */
    open fun itemsCount(count: Int) = if (count == 1) "1 item" else "$count items"
    open fun cheapestOf(count: Int) = "Cheapest of $count shops"
    open fun cheaperAt(shop: String, diff: String) = "$diff cheaper at $shop"
    open fun cheapestAt(shop: String) = "Cheapest at $shop"

    /**
     * String.format with Locale.ENGLISH and "%,d" groups thousands with commas whatever the device
     * locale: 12345 gives "Search 12,345 products".
     */
    open fun searchProductsCount(count: Int) = "Search " + String.format(Locale.ENGLISH, "%,d", count) + " products"
    open fun oftenCompared(city: String) = "Often compared in $city"
    open fun productsCount(count: Int) = if (count == 1) "1 product" else "$count products"

    /**
     * Adds "+" after the count to show a lower bound: 2 gives "In 2+ shops".
     */
    open fun filterInShops(count: Int) = "In $count+ shops"
    open fun onlyAt(shop: String) = "Only at $shop"
    /**
     * Uses the same singular rule as productsCount, then puts the query in curly quotes: (1,
     * "milk") gives "1 product for “milk”".
     */
    open fun productsFor(count: Int, query: String) = (if (count == 1) "1 product" else "$count products") + " for “$query”"

    /**
     * Only the product count gets comma grouping. Shops and city are inserted as given: (1500, 4,
     * "X") gives "We searched 1,500 products in 4 shops in X.".
     */
    open fun searchedProducts(count: Int, shops: Int, city: String) =
        "We searched " + String.format(Locale.ENGLISH, "%,d", count) + " products in $shops shops in $city."

    open val alreadyCheapestOneShop = "Already the cheapest: no other shop sells all of this for less today."

    open val showRoute = "Route"
    open val routing = "Finding the route…"

    open val myLocation = "My location"
    open val locating = "Finding you…"
    open val currentLocation = "Current location"
    open val enterAddress = "Enter an address"
    open val pointOnMap = "Point on the map"

    open fun nowChosen(place: String) = "Now: $place"
    open fun openIn(service: String) = "Open in $service"

    open val samePrice = "same price"
    open fun worldComparedWith(city: String) = "Compared with $city"
    open val worldCompare = "Compare →"
    open val worldAbroad = "Abroad"
    open val worldGroceriesTab = "Groceries"

    open fun worldThan(base: String) = "than $base"

    open fun planAllAt(shop: String) = "All at $shop"
    open fun planSplit(shops: String) = "Split: $shops"
    /**
     * Same singular rule: 1 gives "1 stop" and 3 gives "3 stops".
     */
    open fun stops(count: Int) = if (count == 1) "1 stop" else "$count stops"
    open fun save(amount: String) = "save $amount"
    /**
     * Plan and total arrive as finished text, for example a planAllAt result: ("All at X", "24.80
     * ₾") gives "Cheapest: All at X, 24.80 ₾".
     */
    open fun cheapestIs(plan: String, total: String) = "Cheapest: $plan, $total"
    open fun hasEverything(shops: String) = "Has every item: $shops"
    /**
     * distance is preformatted text, such as what meters or kilometers returns: ("X", "350 m")
     * gives "Nearest: X · 350 m".
     */
    open fun nearestBranch(branch: String, distance: String) = "Nearest: $branch · $distance"
    open fun straightLine(distance: String) = "$distance in a straight line"
    /**
     * (12, "900 m") gives "12 min walk · 900 m". driveRoute builds the same shape with "drive".
     */
    open fun walkRoute(minutes: Int, distance: String) = "$minutes min walk · $distance"
    open fun driveRoute(minutes: Int, distance: String) = "$minutes min drive · $distance"

    open fun branchesInCity(count: Int) = if (count == 1) "1 shop in the city" else "$count shops in the city"

    /**
     * meters takes whole metres as an Int. kilometers takes text, so the rounding and decimal
     * separator of the km value come from the caller.
     */
    open fun meters(m: Int) = "$m m"
    open fun kilometers(km: String) = "$km km"

    open val cheapestPill = "cheapest"
    /**
     * The product part uses its own singular rule and the item part calls the open itemsCount, so
     * an override of itemsCount applies here too: (2, 5) gives "2 products · 5 items" and (1, 1)
     * gives "1 product · 1 item".
     */
    open fun basketCounts(products: Int, items: Int) =
        (if (products == 1) "1 product" else "$products products") + " · " + itemsCount(items)

    /**
     * Removes a leading "vers " and drops everything from the first " - " on. Text missing either
     * piece is kept as is, so "vers A.B - note" gives "Version A.B". updateTitle trims a version
     * the same way, but for a blank version it first returns the generic "A new version is
     * available".
     */
    open fun appVersion(v: String) = "Version " + v.removePrefix("vers ").substringBefore(" - ")

    open fun youreIn(shop: String) = "You’re in $shop"
    /**
     * Used when the price is known in the shop the user is in: ("X", "1.99 ₾") gives "You’re in X:
     * 1.99 ₾ here.".
     */
    open fun verdictHere(shop: String, price: String) = "You’re in $shop: $price here."
    /**
     * count is inserted as given and always takes the plural "shops".
     */
    open fun verdictHereCheapest(shop: String, count: Int) = "You’re in $shop — the cheapest of $count shops."
    open fun verdictNotHere(shop: String) = "$shop doesn’t sell this right now."

    // ----- Price checker: not-found hints -----
    open val tipSpelling = "Check the spelling."
    open val tipFewerWords = "Use fewer words:"
    open val tipFewerWordsBody = "“milk” instead of “milk 3.2%\u00a01\u00a0l”."
    open val tipEnglish = "Try the English name"
    open val tipEnglishBody = "— shop catalogues use it most often."
    open val scanInstead = "Scan the barcode instead"
    open val clearSearch = "Clear search"

    // ----- Scanner -----
    open val pointCamera = "Point the camera at a barcode"
    open val holdSteady = "Hold steady — we’ll open the price comparison as soon as the code is read."
    open val typeNameInstead = "Type the name instead"
    open val close = "Close"
    open val lastScan = "Last scan"
    open val open = "Open"

    open val cameraPermission = "Allow the camera to scan barcodes."
    open val allowCamera = "Allow camera"

    // ----- Basket -----
    open val basketTitle = "Basket"
    open val cheapestWay = "Cheapest way to buy all of this"
    open val planAsAdded = "As you added"
    /**
     * Always plural. It is built only from the count, without the shop names that planSplit takes.
     */
    open fun planSplitMany(count: Int) = "Split between $count shops"
    open val alreadyCheapest = "Already the cheapest way: every item is in the shop where it costs least today."
    open val cheapestOverall = "cheapest overall"
    open val mostExpensive = "most expensive"
    open val noShopHasEverything = "No single shop has every item today"

    /**
     * The count is printed as an integer with no bounds check: 3 gives "Quantity 3".
     */
    open fun quantity(count: Int) = "Quantity $count"

    // ----- Shop finder -----
    open val nearbyTitle = "Nearest shops"
    open val nearbyText = "Allow location to see the nearest shop of each chain and how long it takes to get there. Asked only once. For travel times your position, rounded to about 100 m, goes to the CheckPrice server, which uses it only for the route and does not log it."
    open val notNow = "No, thanks"
    open val shopMapCredit = "Shop locations © OpenStreetMap contributors, Overture Maps"
    open val showOnMap = "On the map"
    open val youAreHere = "You are here"
    open val mapCredit = "Map © OpenStreetMap contributors"
    open val tapShopOnMap = "Tap a shop on the map to see its address and the route to it."
    open val noShopsOnMap = "We don’t know where these shops are in this city yet."
    open val openInNavigator = "Navigator"
    open val noRouteFound = "No route along the roads to this shop."
    open val routeNeedsLocation = "Allow location to see the route."
    open val whereAreYou = "Where are you?"
    open val whereAreYouText = "We count the nearest shops and routes from here. Your place stays on the phone; for routes it goes to the CheckPrice server rounded to about 100 m and is not logged."
    open val noLocationUseOther = "No access to your location. Enter an address or pick a point on the map."
    open val addressPlaceholder = "Street and house number"
    open val addressHint = "Type at least 3 letters of the street."
    open val addressNotFound = "Nothing found in this city. Try another spelling or pick a point on the map."
    open val moveMapToPoint = "Move the map so the pin is where you are"
    open val choosePoint = "Here"
    open val setPlace = "Where are you?"
    open val setPlaceHint = "Location, address or a point on the map, for the nearest shops"
    open val choose = "Choose"
    open val change = "Change"
    open val routeNeedsPlace = "Tell us where you are to see the route."

    /**
     * Whole minutes only: 7 gives "7 min".
     */
    open fun minutesShort(min: Int) = "$min min"

    // ----- World baskets -----
    open fun worldSubtitle(base: String, symbol: String) =
        "What 100 $symbol of groceries in $base costs elsewhere: the same products (same barcode) at today’s exchange rate."

    /**
     * pct is inserted as given, with no sign applied. The direction comes only from calling
     * worldCheaper rather than worldDearer: ("X", 12, "Y") gives "X is 12% cheaper than Y".
     */
    open fun worldCheaper(city: String, pct: Int, base: String) = "$city is $pct% cheaper than $base"
    open fun worldDearer(city: String, pct: Int, base: String) = "$city is $pct% more expensive than $base"
    open fun worldSame(city: String, base: String) = "$city costs the same as $base"
    /**
     * Singular for exactly 1, otherwise "N identical products".
     */
    open fun worldSameProducts(count: Int) = if (count == 1) "1 identical product" else "$count identical products"
    /**
     * ratesDate is inserted as text without parsing, so its format is whatever the caller passes.
     */
    open fun worldFootnote(ratesDate: String) =
        "Prices from the supermarkets’ Glovo catalogues; lari at the National Bank of Georgia rate of $ratesDate. Tap a city to see every product."

    // ----- Living costs -----
    open fun worldGroceriesIn(city: String) = "Groceries in $city cost"
    open fun worldCompareFootnote(stores: String, ratesDate: String) =
        "Converted at the National Bank of Georgia rate of $ratesDate; cheapest shop in each city. $stores."
    /**
     * true gives "less than in Y" and false gives "more than in Y". There is no separate wording
     * for equal prices.
     */
    open fun worldThanIn(cheaper: Boolean, base: String) = if (cheaper) "less than in $base" else "more than in $base"
    /**
     * Singular for exactly 1, otherwise "N prices compared".
     */
    open fun worldItemsCompared(count: Int) = if (count == 1) "1 price compared" else "$count prices compared"
    /**
     * ratesDate is inserted unparsed, like in worldFootnote.
     */
    open fun worldLivingCompareFootnote(ratesDate: String) =
        "Converted at the National Bank of Georgia rate of $ratesDate. — = no published price; such items are not compared."

    // ----- Language -----
    open fun loadingLanguage(pct: Int) = "Loading product names… $pct%"

    /**
     * Returns fallback unchanged and does not look at id, so ("x", "Y") gives "Y". Because the
     * function is open, an overriding class can use id to choose its own name.
     */
    open fun cityName(id: String, fallback: String) = fallback
    /**
     * Same as cityName: id is not used and fallback comes back as given.
     */
    open fun livingName(id: String, fallback: String) = fallback
}
