/*
 * Orders recipes by title using compareValues, under which a null title sorts first.
 */
package store.tastyplay.recipedesk

class RecipeListSortByTitle : Comparator<Recipe> {
    override fun compare(a: Recipe, b: Recipe) =
        compareValues(a.title, b.title)
}
