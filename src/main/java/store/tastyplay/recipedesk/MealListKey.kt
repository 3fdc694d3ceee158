/*
 * Maps a list index to the key of the meal at that index.
 */
package store.tastyplay.recipedesk

class MealListKey(
    private val key: (Any) -> Any?,
    private val items: List<Meal>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
