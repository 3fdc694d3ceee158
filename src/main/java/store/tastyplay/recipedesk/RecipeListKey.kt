/*
 * Maps a list index to the key of the recipe at that index.
 */
package store.tastyplay.recipedesk

class RecipeListKey(
    private val key: (Any) -> Any?,
    private val items: List<Recipe>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
