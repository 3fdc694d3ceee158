/*
 * Parses, scales and formats typed recipe amounts and dates, and builds a weekly shopping list.
 * The number function turns text into BigDecimal values and amountText renders them back. The
 * scaled and ingredientLine functions rescale one ingredient, while shoppingFrom merges every
 * planned meal's ingredients.
 */
package store.tastyplay.recipedesk

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

const val MAX_PHOTOS = 20971520
const val MAX_RECIPES = 200
val units = listOf("г", "кг", "мл", "л", "шт", "ч. л.", "ст. л.", "по вкусу")
val categories = listOf("Завтрак", "Суп", "Основное", "Салат", "Десерт", "Напиток", "Другое")
val slots = listOf("Завтрак", "Обед", "Ужин", "Другое")

fun uid(): String = UUID.randomUUID().toString()
/**
 * Accepts up to seven integer digits and four decimals with a comma or dot, and only values above
 * zero up to one million: "1,5" gives 1.5, while "0" gives null.
 */
fun number(raw: String): BigDecimal? {
    val value = raw.trim().replace(',', '.')
    if (!Regex("[0-9]{1,7}(\\.[0-9]{1,4})?").matches(value)) return null
    val number = value.toBigDecimalOrNull() ?: return null
    return if (number > BigDecimal.ZERO && number <= BigDecimal("1000000")) number else null
}
fun amountText(value: BigDecimal): String = value.setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
fun normal(value: String): String = value.trim().lowercase().replace(Regex("\\s+"), " ")
/**
 * Steps back to Monday: a Wednesday has dayOfWeek 3, so two days are subtracted.
 */
fun weekStart(date: LocalDate): LocalDate = date.minusDays(date.dayOfWeek.value - 1L)
fun dateText(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("d MMMM", Locale("ru")))

/**
 * Computes amount × to ÷ from at eight decimals, so 300 for 4 portions becomes 450 for 6; an
 * unparseable amount gives an empty string.
 */
fun scaled(ingredient: Ingredient, from: Int, to: Int): String {
    val value = number(ingredient.amount) ?: return ""
    return amountText(value.multiply(BigDecimal(to)).divide(BigDecimal(from), 8, RoundingMode.HALF_UP))
}

fun ingredientLine(ingredient: Ingredient, from: Int, to: Int): String {
    val amount = scaled(ingredient, from, to)
    return ingredient.name + if (ingredient.unit == "по вкусу") " — по вкусу" else " — $amount ${ingredient.unit}"
}

fun shoppingFrom(library: Library, start: LocalDate): List<ShopItem> {
    data class Sum(val name: String, val unit: String, var qty: BigDecimal?)
    val map = linkedMapOf<String, Sum>()
    library.meals
        .filter { LocalDate.parse(it.date) >= start && LocalDate.parse(it.date) <= start.plusDays(6) }
        .forEach { meal ->
            val recipe = library.recipes.firstOrNull { it.id == meal.recipeId } ?: return@forEach
            // Scales each amount by the meal's portions over the recipe's, and turns кг and л into
            // г and мл so that 0.5 кг and 200 г merge into 700 г.
            recipe.ingredients.forEach { ingredient ->
                var value = number(ingredient.amount)?.multiply(BigDecimal(meal.portions))?.divide(BigDecimal(recipe.portions), 8, RoundingMode.HALF_UP)
                var unit = ingredient.unit
                if (unit == "кг") { value = value?.multiply(BigDecimal("1000")); unit = "г" }
                if (unit == "л") { value = value?.multiply(BigDecimal("1000")); unit = "мл" }
                val key = normal(ingredient.name) + "|" + unit
                val old = map[key]
                // Keeps the first spelling seen; an unparseable amount adds nothing to an existing
                // row.
                if (old == null) map[key] = Sum(ingredient.name.trim(), unit, value)
                else if (value != null) old.qty = (old.qty ?: BigDecimal.ZERO).add(value)
            }
        }
    // More than 500 distinct name-unit pairs throws instead of returning a list.
    require(map.size <= 500) { "Список получился больше 500 позиций" }
    return map.values.map { ShopItem(amount = it.qty?.let(::amountText).orEmpty(), unit = it.unit, name = it.name) }
}
