/*
 * Builds a no-argument handler that calls open on the model for this recipe.
 */
package store.tastyplay.recipedesk

fun RecipeUiMenuOpen(model: RecipeViewModel, recipe: Recipe): () -> Unit {
    return {
        model.open(recipe)
    }
}
