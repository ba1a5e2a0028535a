package com.meltarel.checkprice.model

import com.meltarel.checkprice.DB.Product
import com.meltarel.checkprice.view.ui.theme.LanguageSetting
import com.meltarel.checkprice.view.ui.theme.strings
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Форматирование названий и дат предложений:
 *  - код в конце имени ("ბლექ სნოუ/5019" / "ნიუ მელბა 77230166") отрезается;
 *  - реальный штрихкод — от 8 до 14 цифр.
 */

// хвост с кодом: после слэша 5–14 цифр или после пробела 8–14 цифр — отрезаем целиком.
private val trailingCode = Regex("""(\s*/\s*\d{5,14}|\s+\d{8,14})\s*$""")
// висящий слэш в конце имени ("… shop /")
private val trailingSlash = Regex("""\s*/\s*$""")
/**
 * Used with matches(), so the whole string must be 8 to 14 digits with no spaces.
 */
private val realBarcode = Regex("""\d{8,14}""")

/**
 * The code tail is removed first; a slash left behind by it or already in the name is stripped
 * next.
 */
fun displayName(name: String): String =
    name.replace(trailingCode, "")
        .replace(trailingSlash, "")
        .trim()

/** snake_case → Title Case: "some_shop" → "Some Shop". */
fun displayShop(shop: String): String =
    shop.split(' ', '_').filter(String::isNotBlank).joinToString(" ") { word ->
        word.replaceFirstChar { it.titlecase(Locale.ENGLISH) }
    }

/**
 * A code shorter than 8 digits is not treated as a barcode, so groupSameProducts groups it by id.
 */
fun isRealBarcode(barCode: String): Boolean = realBarcode.matches(barCode)

/**
 * date_of_update (дата-время со смещением или голая дата) →
 * "сегодня" / "вчера" / "3 июл". Если дату не разобрать — строка как есть.
 */
fun displayDate(dateOfUpdate: String, today: LocalDate = LocalDate.now()): String {
    // An unparseable value is returned unchanged instead of throwing.
    val date = parseDate(dateOfUpdate) ?: return dateOfUpdate
    return when (date) {
        today -> strings.today
        // Only today and the day before get words; anything older, or a future date, is shown as
        // "d MMM" in the current language.
        today.minusDays(1) -> strings.yesterday
        else -> date.format(DateTimeFormatter.ofPattern("d MMM", Locale(LanguageSetting.code)))
    }
}

/**
 * Tries a full offset date-time first, then the first ten characters as a plain date, so a value
 * without an offset still parses.
 */
private fun parseDate(value: String): LocalDate? =
    runCatching { OffsetDateTime.parse(value).toLocalDate() }.getOrNull()
        ?: runCatching { LocalDate.parse(value.take(10)) }.getOrNull()

/**
 * Для каждого магазина (shop_name) оставляем самое свежее предложение,
 * результат сортируем по цене.
 */
fun offersByShop(products: List<Product>): List<Product> =
    products.groupBy { it.shop_name }
        .map { (_, offers) -> offers.maxBy { it.date_of_update } }
        .sortedBy { it.price }

/**
 * Предложения одного и того же товара → группа.
 * Ключ — реальный штрихкод; записи без него не склеиваются (ключ по id).
 * Группы сортируются по самой низкой цене.
 */
fun groupSameProducts(products: List<Product>): List<List<Product>> =
    products.groupBy { if (isRealBarcode(it.bar_code)) it.bar_code else "id:${it.id}" }
        .values
        .map(::offersByShop)
        .sortedBy { it.first().price }
