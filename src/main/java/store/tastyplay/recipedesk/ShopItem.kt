/*
 * Immutable record; unless given, id is computed by calling uid() per instance.
 */
package store.tastyplay.recipedesk

data class ShopItem(
    val id: String = uid(),
    val name: String = "",
    val amount: String = "",
    val unit: String = "шт",
    val done: Boolean = false
)
