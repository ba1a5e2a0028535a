/*
 * Supplies the Russian text for the app's interface by overriding members of EnStrings in a
 * singleton object, so any member not overridden here keeps its inherited English value. Fixed
 * labels are plain string properties. Anything built from a count, shop, city, price or version is
 * a function that interpolates its arguments. Count-dependent phrases pick a noun form through
 * slavicPlural, either directly or through the file-private p, which also puts the number in
 * front. Only cityName and livingName translate identifiers, and both fall back to the caller's
 * text for unknown ones.
 */
package com.meltarel.checkprice.view.ui.theme

import java.util.Locale

/**
 * Russian interface strings.
 */
object RuStrings : EnStrings(){
    override val backContentDescription: String = "Назад"
    override val pointCameraAtBarcode: String = "Наведите камеру на штрихкод:"
    override val enterProductNameTextHome: String = "Введите название товара"
    override val emptyItemslist: String = "Корзина пуста"
    override val emptyBasketHint: String = "Добавляйте товары из карточки — мы сгруппируем их по магазинам и посчитаем итог для каждого."
    override val findProducts: String = "Найти товары"
    override val basketText: String = "Моя корзина"
    override val cameraHintText: String = "Сканировать штрихкод"
    override val descriptionText: String = "Находите товары по выгодным ценам и выбирайте, где купить."
    override val enterProductText: String = "Введите название товара"
    override val openShoppingList: String = "Открыть корзину"
    override val barcodeLabel: String = "Штрихкод"

    override fun pricesInShops(count: Int): String = if (count == 1) "Цена в 1 магазине" else "Цены в $count ${slavicPlural(count, "магазине", "магазинах", "магазинах")}"
    override val updated: String = "обновлено"
    override val today: String = "Сегодня"
    override val yesterday: String = "Вчера"
    override val cheapest: String = "Дешевле всего"
    override val onlyOneShop: String = "Сейчас его продаёт только этот магазин."
    override val cannotCompare: String = "Магазин не публикует штрихкод товара, поэтому сравнить его с другими магазинами нельзя."
    override val addedToList: String = "Добавлено в корзину"
    override val removedFromList: String = "Убрано из корзины"
    override val couldNotUpdateList: String = "Не удалось обновить корзину"
    override val removeAll: String = "Убрать всё"
    override val removeItem: String = "Убрать из корзины"
    override val noResultsHint: String = "Проверьте написание, используйте меньше слов или попробуйте другое название."
    override val notFoundScanTitle: String = "Этого товара пока нет в наших магазинах"
    override val searchByName: String = "Искать по названию"
    override val scannedBarcode: String = "Отсканированный штрихкод"
    override val textSearch: String = "Перейти к поиску по названию"
    override val typeToSearch: String = "Введите хотя бы 3 буквы названия"
    override val or: String = "или"
    override val scanBarcodeButton: String = "Сканировать штрихкод"
    override val updateDefaultNotes: String = "Исправления и улучшения."
    override val updateNow: String = "Обновить"
    override val updateLater: String = "Позже"
    override val updateRetry: String = "Повторить"
    override val updateDownloading: String = "Загрузка обновления"
    override val updateFailed: String = "Не удалось обновить"
    override val updatePermissionTitle: String = "Разрешите обновления"
    override val updatePermissionText: String = "Чтобы установить новую версию, разрешите CheckPrice устанавливать приложения на следующем экране и вернитесь."
    override val updateOpenSettings: String = "Открыть настройки"
    override val updateBlockedByVerifier: String = "Google Play Защита не пропустила обновление. Откройте обновление CheckPrice ещё раз и выберите «Всё равно установить» или скачайте его с dl.shopcompare.example."
    override val openProduct: String = "открыть цены во всех магазинах"
    override val addToListShort: String = "В корзину"
    override val inYourList: String = "в корзине"
    override val searchFieldLabel: String = "Поиск товаров"
    override val removeAllTitle: String = "Убрать всё из корзины?"
    override val removeAllText: String = "Будут убраны все товары из всех магазинов."
    override val cancel: String = "Отмена"
    override val flashOn: String = "включена"
    override val flashOff: String = "выключена"
    override val selectedShop: String = "выбран"
    override val homeTitle: String = "Где сегодня дешевле?"
    override val chooseCurrency: String = "выбрать валюту цен"
    override val chooseCity: String = "выбрать город"
    override val yourCity: String = "Ваш город"
    override val cityNote: String = "Цены, поиск и корзина — для выбранного города; World сравнивает его с остальными. Поменять можно здесь в любой момент."
    override val findWithLocation: String = "Определить по местоположению"
    override val findingCity: String = "Определяем город…"
    override val cityNotFoundTitle: String = "Город не найден"
    override val cityNotFound: String = "Рядом с вами нет города, который мы сравниваем. Выберите его из списка."
    override val currencyTitle: String = "Валюта"
    override val findCityTitle: String = "Определить ваш город?"
    override val findCityText: String = "CheckPrice может определить город и его валюту по примерному местоположению. Больше оно ни для чего не используется."
    override val useMyLocation: String = "Определить"
    override val chooseMyself: String = "Выберу сам"
    override val noChoose: String = "Нет, выберу"
    override val stay: String = "Оставить"
    override val scanHeroText: String = "Вы в магазине? Сразу увидите, где этот товар дешевле."
    override val recentlyChecked: String = "Недавно смотрели"
    override val recent: String = "Недавние"
    override val filterLowest: String = "Сначала дешёвые"
    override val sortMostShops: String = "Больше магазинов"
    override val noFilterMatches: String = "Под эти фильтры ничего не подходит."
    override val resetFilters: String = "Сбросить фильтры"
    override val productNamePlaceholder: String = "Название товара"
    override val scanAgain: String = "Сканировать снова"
    override val filterAllShops: String = "Все магазины"
    override val onlyInOneShop: String = "Только в 1 магазине"
    override val inBasket: String = "В корзине"
    override val tipSpelling: String = "Проверьте написание."
    override val tipFewerWords: String = "Используйте меньше слов:"
    override val tipFewerWordsBody: String = "«молоко» вместо «молоко 3,2%\u00a01\u00a0л»."
    override val tipEnglish: String = "Попробуйте другое название"
    override val tipEnglishBody: String = "— или английское: так товары чаще всего названы в каталогах."
    override val scanInstead: String = "Отсканировать штрихкод"
    override val clearSearch: String = "Очистить поиск"
    override val pointCamera: String = "Наведите камеру на штрихкод"
    override val holdSteady: String = "Держите ровно — сравнение цен откроется, как только код прочитается."
    override val typeNameInstead: String = "Ввести название"
    override val close: String = "Закрыть"
    override val lastScan: String = "Последний скан"
    override val open: String = "Открыть"
    override val cameraPermission: String = "Разрешите доступ к камере, чтобы сканировать штрихкоды."
    override val allowCamera: String = "Разрешить камеру"
    override val basketTitle: String = "Корзина"
    override val cheapestWay: String = "Как купить всё дешевле"
    override val planAsAdded: String = "Как добавили"
    override val cheapestOverall: String = "дешевле всего"
    override val alreadyCheapest: String = "Уже самый дешёвый способ: каждый товар лежит в магазине, где он сегодня дешевле всего."
    override val alreadyCheapestOneShop: String = "Уже дешевле всего: ни один другой магазин не продаёт всё это дешевле."
    override val mostExpensive: String = "дороже всего"
    override val decreaseQuantity: String = "Меньше"
    override val increaseQuantity: String = "Больше"
    override val whichShop: String = "В каком вы магазине?"
    override val chooseShop: String = "выбрать магазин, где вы сейчас"
    override val notInShop: String = "Не в магазине"
    override val youreHere: String = "вы здесь"
    override val here: String = "здесь"
    override val samePrice: String = "та же цена"
    override val worldTitle: String = "Цены в мире"
    override val worldBase: String = "база"
    override val worldBaseSpoken: String = "база для сравнения"
    override val worldBaseCity: String = "с ним сравниваются остальные"
    override val worldChooseBase: String = "выбрать город для сравнения"
    override val worldGroceries: String = "Продуктовая корзина"
    override val worldItem: String = "Товар"
    override val worldDiff: String = "Разница"
    override val worldIs: String = ""
    override val worldCheaperWord: String = "дешевле"
    override val worldDearerWord: String = "дороже"
    override val worldCompare: String = "Сравнить →"
    override val worldAbroad: String = "В других городах"
    override val worldGroceriesTab: String = "Продукты"
    override val worldLivingFootnote: String = "Опубликованные цены: официальные тарифы, прайсы сетей, агрегаторы услуг и статистика по жилью — у каждой источник и дата. Нажмите на город, чтобы их увидеть."
    override val worldIn: String = "в городе"
    override val worldFree: String = "бесплатно"
    override val worldNoData: String = "нет данных"
    override val worldSource: String = "источник"
    override val loadingPrices: String = "Загружаем сегодняшние цены…"
    override val noInternet: String = "Нет подключения к интернету"
    override val settings: String = "Настройки"
    override val language: String = "Язык"
    override val languageNote: String = "Интерфейс и названия товаров. Поиск идёт по названиям на этом языке."
    override val cityAndCurrency: String = "Город и валюта"
    override val locationDetection: String = "Определять город по местоположению"
    override val locationOn: String = "Включено: приложение может спросить, когда вы в другом городе"
    override val locationOff: String = "Выключено: город выбирается вручную"
    override val about: String = "О приложении"
    override val namesNote: String = "Названия, которые ещё не переведены, показаны по-английски."
    override val cheapestPill: String = "дешевле всего"
    override val noShopHasEverything: String = "Сегодня ни в одном магазине нет всех товаров"
    override val nearbyTitle: String = "Ближайшие магазины"
    override val nearbyText: String = "Разрешите доступ к местоположению, чтобы видеть ближайший магазин каждой сети и сколько до него добираться. Спросим один раз. Для времени в пути ваша позиция, округлённая примерно до 100 м, уходит на сервер CheckPrice: он использует её только для маршрута и не записывает."
    override val notNow: String = "Нет, спасибо"
    override val shopMapCredit: String = "Адреса магазинов © участники OpenStreetMap, Overture Maps"
    override val showOnMap: String = "На карте"
    override val youAreHere: String = "Вы здесь"
    override val mapCredit: String = "Карта © участники OpenStreetMap"
    override val tapShopOnMap: String = "Нажмите на магазин на карте, чтобы увидеть адрес и маршрут."
    override val noShopsOnMap: String = "Мы пока не знаем, где эти магазины в этом городе."
    override val showRoute: String = "Маршрут"
    override val routing: String = "Строим маршрут…"
    override val openInNavigator: String = "Навигатор"
    override val noRouteFound: String = "До этого магазина нет маршрута по дорогам."
    override val routeNeedsLocation: String = "Разрешите доступ к местоположению, чтобы увидеть маршрут."
    override val myLocation: String = "Моё местоположение"
    override val whereAreYou: String = "Где вы?"
    override val whereAreYouText: String = "От этого места считаем ближайшие магазины и маршруты. Место хранится на телефоне; для маршрутов оно уходит на сервер CheckPrice, округлённое примерно до 100 м, и не записывается."
    override val locating: String = "Определяем…"
    override val currentLocation: String = "Текущее местоположение"
    override val enterAddress: String = "Ввести адрес"
    override val pointOnMap: String = "Точка на карте"
    override val noLocationUseOther: String = "Нет доступа к местоположению. Введите адрес или укажите точку на карте."
    override val addressPlaceholder: String = "Улица и номер дома"
    override val addressHint: String = "Введите хотя бы 3 буквы улицы."
    override val addressNotFound: String = "В этом городе ничего не нашлось. Попробуйте иначе или укажите точку на карте."
    override val moveMapToPoint: String = "Сдвиньте карту, чтобы метка стояла там, где вы"
    override val choosePoint: String = "Здесь"
    override val setPlace: String = "Где вы?"
    override val setPlaceHint: String = "Местоположение, адрес или точка на карте — для ближайших магазинов"
    override val choose: String = "Указать"
    override val change: String = "Изменить"
    override val routeNeedsPlace: String = "Укажите, где вы, чтобы увидеть маршрут."
    override val previousShop: String = "Предыдущий магазин"
    override val nextShop: String = "Следующий магазин"
    override val playTour: String = "Показать маршруты по очереди"
    override val pauseTour: String = "Пауза"

    /**
     * The shop name follows a middle dot and is inserted exactly as given, with no case change for
     * Russian grammar.
     */
    override fun addToList(shop: String): String = "В корзину · $shop"
    override fun removeFromList(shop: String): String = "В корзине · убрать"
    override fun addToBasket(shop: String, price: String): String = "В корзину · $shop $price"
    /**
     * Nominative forms for a bare shop count, as in «1 магазин», «3 магазина», «5 магазинов»;
     * stops and branchesInCity reuse the same three forms.
     */
    override fun shopsCount(count: Int): String = p(count, "магазин", "магазина", "магазинов")
    override fun verdictAt(shop: String, price: String): String = "В $shop: $price."
    override fun verdictCheaper(shop: String, diff: String): String = "В $shop на $diff дешевле."
    /**
     * After «из» the number takes the genitive, so the one form is «магазина» and both few and
     * many are «магазинов». Under the rule on p, 21 reads «из 21 магазина», while 3 and 5 read «из
     * 3 магазинов» and «из 5 магазинов».
     */
    override fun verdictCheapest(shop: String, count: Int): String = "$shop — дешевле всех из ${p(count, "магазина", "магазинов", "магазинов")}."
    override fun noResultsTitle(query: String): String = "Ничего не нашлось по запросу «$query»"
    /**
     * Prepositional forms after «в», as in «в 3 магазинах»; the city string is inserted as given
     * after «города».
     */
    override fun notFoundScanHint(shops: Int, city: String): String = "Мы сравниваем цены в ${p(shops, "магазине", "магазинах", "магазинах")} города $city. Попробуйте поискать по названию."
    /**
     * All three forms are the abbreviation «шт.», so the result is always «N шт.»; the p call only
     * contributes the number and the space.
     */
    override fun itemsCount(count: Int): String = p(count, "шт.", "шт.", "шт.")
    /**
     * Same genitive pattern as verdictCheapest, capitalised because it stands alone as a label.
     */
    override fun cheapestOf(count: Int): String = "Дешевле всех из ${p(count, "магазина", "магазинов", "магазинов")}"
    /**
     * A blank version yields the generic title. Otherwise a leading «vers » is dropped and
     * everything from the first « - » on is cut, so «vers X - notes» becomes «Доступна версия X».
     * A string with neither marker is shown whole.
     */
    override fun updateTitle(version: String): String = if (version.isBlank()) "Доступна новая версия" else "Доступна версия ${version.removePrefix("vers ").substringBefore(" - ")}"
    override fun removeItemNamed(name: String): String = "Убрать $name из корзины"
    /**
     * Counts pick among товар, товара and товаров, so 2 results read «Найдено: 2 товара».
     */
    override fun searchResults(count: Int): String = "Найдено: ${p(count, "товар", "товара", "товаров")}"
    override fun loadingCityPrices(city: String, pct: Int): String = "Загружаем цены: $city… $pct%"
    override fun areYouIn(city: String): String = "Вы в городе $city?"
    override fun foundText(city: String): String = "Вы рядом с городом $city. Цены и валюта будут для него."
    override fun movedTitle(city: String): String = "Вы сейчас в городе $city?"
    override fun movedText(city: String): String = "Вы рядом с городом $city. Переключить приложение на него?"
    override fun yesCity(city: String): String = "Да, $city"
    /**
     * %,d with the Russian locale groups thousands using that locale's space-like separator rather
     * than a comma, so 12345 shows as «12 345». The noun «товаров» is fixed rather than chosen
     * through p, so every count gets the same form.
     */
    override fun searchProductsCount(count: Int): String = "Поиск среди ${"%,d".format(Locale("ru"), count)} товаров"
    override fun cheapestAt(shop: String): String = "Дешевле всего в $shop"
    override fun onlyAt(shop: String): String = "Только в $shop"
    override fun oftenCompared(city: String): String = "Часто сравнивают: $city"
    override fun productsCount(count: Int): String = p(count, "товар", "товара", "товаров")
    /**
     * Reuses productsCount, so the number and its noun form come from one place and a change there
     * changes both strings.
     */
    override fun productsFor(count: Int, query: String): String = "${productsCount(count)} по запросу «$query»"
    override fun cheaperAt(shop: String, diff: String): String = "в $shop на $diff дешевле"
    /**
     * No plural choice here: the count is shown with a plus and the noun stays «магазинах», for
     * example «В 3+ магазинах».
     */
    override fun filterInShops(count: Int): String = "В ${count}+ магазинах"
    /**
     * Uses the same locale-grouped format as searchProductsCount for the product total and a
     * prepositional shop count from p; the city follows a colon as given.
     */
    override fun searchedProducts(count: Int, shops: Int, city: String): String = "Мы искали среди ${"%,d".format(Locale("ru"), count)} товаров в ${p(shops, "магазине", "магазинах", "магазинах")}: $city."
    /**
     * Two separate counts: products picks among товар, товара and товаров, and items goes through
     * itemsCount, so 2 products with 5 units read «2 товара · 5 шт.».
     */
    override fun basketCounts(products: Int, items: Int): String = "${p(products, "товар", "товара", "товаров")} · ${itemsCount(items)}"
    override fun planAllAt(shop: String): String = "Всё в $shop"
    override fun planSplit(shops: String): String = "Разделить: $shops"
    /**
     * After «на» the nominative-like forms are used, for example «Разделить на 2 магазина».
     */
    override fun planSplitMany(count: Int): String = "Разделить на ${p(count, "магазин", "магазина", "магазинов")}"
    override fun stops(count: Int): String = p(count, "магазин", "магазина", "магазинов")
    override fun save(amount: String): String = "экономия $amount"
    override fun quantity(count: Int): String = "Количество $count"
    override fun youreIn(shop: String): String = "Вы в $shop"
    override fun verdictHere(shop: String, price: String): String = "Вы в $shop: здесь $price."
    override fun verdictHereCheapest(shop: String, count: Int): String = "Вы в $shop — здесь дешевле всех из ${p(count, "магазина", "магазинов", "магазинов")}."
    override fun verdictNotHere(shop: String): String = "В $shop этого сейчас нет."
    /**
     * The currency symbol is placed after the fixed amount 100, and the base city follows «в
     * городе» as given.
     */
    override fun worldSubtitle(base: String, symbol: String): String = "Сколько стоят в других городах продукты на 100 $symbol в городе $base: те же товары (тот же штрихкод) по сегодняшнему курсу."
    /**
     * The cheaper or dearer wording is fixed per function, so the caller chooses worldCheaper or
     * worldDearer and pct is printed as passed, followed by a percent sign.
     */
    override fun worldCheaper(city: String, pct: Int, base: String): String = "$city на $pct% дешевле, чем $base"
    override fun worldDearer(city: String, pct: Int, base: String): String = "$city на $pct% дороже, чем $base"
    override fun worldSame(city: String, base: String): String = "$city стоит столько же, сколько $base"
    override fun worldComparedWith(city: String): String = "Сравнение с: $city"
    override fun worldThan(base: String): String = "чем $base"
    /**
     * The plural forms include the adjective so it agrees with the count: «1 одинаковый товар», «3
     * одинаковых товара», «5 одинаковых товаров».
     */
    override fun worldSameProducts(count: Int): String = p(count, "одинаковый товар", "одинаковых товара", "одинаковых товаров")
    override fun worldFootnote(ratesDate: String): String = "Цены из каталогов супермаркетов; пересчёт по курсу Национального банка Грузии на $ratesDate. Нажмите на город, чтобы увидеть все товары."
    override fun worldCompareFootnote(stores: String, ratesDate: String): String = "Пересчёт по курсу Национального банка Грузии на $ratesDate; самый дешёвый магазин в каждом городе. $stores."
    override fun worldGroceriesIn(city: String): String = "Продукты в городе $city"
    /**
     * The boolean only picks the comparative phrase; base is appended unchanged after it.
     */
    override fun worldThanIn(cheaper: Boolean, base: String): String = (if (cheaper) "дешевле, чем " else "дороже, чем ") + base
    /**
     * Nominative forms of «цена» after the colon, for example «сравнено: 4 цены» and «сравнено: 5
     * цен».
     */
    override fun worldItemsCompared(count: Int): String = "сравнено: ${p(count, "цена", "цены", "цен")}"
    override fun worldLivingCompareFootnote(ratesDate: String): String = "Пересчёт по курсу Национального банка Грузии на $ratesDate. — = цена не опубликована; такие позиции не сравниваются."
    /**
     * Strips the version the same way as updateTitle but has no blank check, so a blank v gives
     * «Версия » with nothing after it.
     */
    override fun appVersion(v: String): String = "Версия ${v.removePrefix("vers ").substringBefore(" - ")}"
    override fun loadingLanguage(pct: Int): String = "Загружаем названия товаров… $pct%"
    /**
     * Looks up id exactly, including case, in a map built on each call. An id not listed, an
     * upper-case variant included, returns fallback unchanged, so cities without a Russian entry
     * show the caller's text.
     */
    override fun cityName(id: String, fallback: String): String = mapOf("tbilisi" to "Тбилиси", "yerevan" to "Ереван", "belgrade" to "Белград", "warszawa" to "Варшава", "istanbul" to "Стамбул", "berlin" to "Берлин", "dubai" to "Дубай", "roma" to "Рим", "paris" to "Париж", "madrid" to "Мадрид", "lisboa" to "Лиссабон", "buenosaires" to "Буэнос-Айрес", "amsterdam" to "Амстердам")[id] ?: fallback
    /**
     * Same exact lookup as cityName, here for cost-of-living ids. It covers both group ids such as
     * housing and item ids such as taxi_5km, and unknown ids return fallback.
     */
    override fun livingName(id: String, fallback: String): String = mapOf("housing" to "Жильё", "transport" to "Транспорт", "services" to "Услуги", "rent_m2_month" to "Аренда за м² в месяц", "buy_m2" to "Покупка за м²", "rent_1br_month" to "Аренда квартиры с 1 спальней", "single_ticket" to "Общественный транспорт, поездка", "monthly_pass" to "Общественный транспорт, месяц", "taxi_base" to "Такси, посадка", "taxi_km" to "Такси, за км", "taxi_5km" to "Такси, поездка 5 км", "petrol95" to "Бензин 95, литр", "diesel" to "Дизель, литр", "lpg" to "Газ, литр", "haircut_men" to "Мужская стрижка", "haircut_women" to "Женская стрижка с укладкой", "manicure" to "Маникюр", "cleaning_hour" to "Уборка, час", "plumber_callout" to "Вызов сантехника", "shirt_cleaning" to "Химчистка рубашки", "gym_month" to "Спортзал, месяц", "cinema_ticket" to "Билет в кино", "cappuccino" to "Капучино", "mobile_10gb" to "Мобильная связь 10+ ГБ", "internet_100" to "Домашний интернет 100 Мбит", "gp_visit" to "Приём терапевта")[id] ?: fallback
    override fun cheapestIs(plan: String, total: String): String = "Дешевле всего: $plan, $total"
    override fun hasEverything(shops: String): String = "Есть всё: $shops"
    /**
     * The distance arrives already formatted as a string and is inserted unchanged after the
     * branch and a middle dot.
     */
    override fun nearestBranch(branch: String, distance: String): String = "Ближайший: $branch · $distance"
    override fun straightLine(distance: String): String = "$distance по прямой"
    /**
     * Minutes use the fixed abbreviation «мин», which needs no plural form, so there is no p call
     * here or in driveRoute and minutesShort.
     */
    override fun walkRoute(minutes: Int, distance: String): String = "$minutes мин пешком · $distance"
    override fun driveRoute(minutes: Int, distance: String): String = "$minutes мин на машине · $distance"
    /**
     * Nominative count forms followed by «в городе», for example «2 магазина в городе».
     */
    override fun branchesInCity(count: Int): String = "${p(count, "магазин", "магазина", "магазинов")} в городе"
    /**
     * meters takes an Int while kilometers takes a String, so any decimal formatting of kilometres
     * happens before kilometers is called.
     */
    override fun meters(m: Int): String = "$m м"
    override fun kilometers(km: String): String = "$km км"
    override fun nowChosen(place: String): String = "Сейчас: $place"
    override fun minutesShort(min: Int): String = "$min мин"
    override fun openIn(service: String): String = "Открыть в $service"
}

/** [n] followed by its Russian plural form: [one] (ends in 1, not 11), [few] (ends in 2-4, not 12-14), else [many]. */
private fun p(n: Int, one: String, few: String, many: String) = "$n ${slavicPlural(n, one, few, many)}"
