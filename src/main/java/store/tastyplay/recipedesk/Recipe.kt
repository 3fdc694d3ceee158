/*
 * Holds one recipe as an immutable value with a default for every field, so an empty recipe needs
 * no arguments and edits are made through copy().
 */
package store.tastyplay.recipedesk

/**
 * The defaults for id and createdAt are evaluated on each construction, while copy() keeps the
 * existing values unless they are passed explicitly.
 */
data class Recipe(
    val id: String = uid(),
    val title: String = "",
    val category: String = "Основное",
    val portions: Int = 2,
    val minutes: Int = 20,
    val ingredients: List<Ingredient> = emptyList(),
    val steps: List<String> = emptyList(),
    val tags: String = "",
    val note: String = "",
    val source: String = "",
    val photo: String? = null,
    val favorite: Boolean = false,
    val sample: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
