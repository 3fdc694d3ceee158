/*
 * Bundles recipes, meals, shopping items, theme and shop source, all defaulting to empty.
 */
package store.tastyplay.recipedesk

data class Library(
    val recipes: List<Recipe> = emptyList(),
    val meals: List<Meal> = emptyList(),
    val shopping: List<ShopItem> = emptyList(),
    val theme: Int = 0,
    val shopSource: String = ""
)
