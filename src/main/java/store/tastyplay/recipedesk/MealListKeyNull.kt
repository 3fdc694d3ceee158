/*
 * Key or content-type function that returns null for every meal, whatever it holds.
 */
package store.tastyplay.recipedesk

data object MealListKeyNull : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
