/*
 * Holds an ingredient's name, amount and unit, each stored as text.
 */
package store.tastyplay.recipedesk

data class Ingredient(
    val name: String = "",
    val amount: String = "",
    val unit: String = "г"
)
