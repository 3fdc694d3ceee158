/*
 * Key or content-type function that returns null for every recipe, whatever it holds.
 */
package store.tastyplay.recipedesk

data object RecipeListKeyNull : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
