/*
 * Maps a list index to the content type of the meal there.
 */
package store.tastyplay.recipedesk

class MealListContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Meal>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(
        items[index]
    )
}
