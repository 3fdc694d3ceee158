/*
 * Maps a list index to the content type of the recipe there.
 */
package store.tastyplay.recipedesk

class RecipeListContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Recipe>
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
