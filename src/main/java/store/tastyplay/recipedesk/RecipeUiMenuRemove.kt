/*
 * Builds a no-argument handler that calls removeMeal on the model for this meal.
 */
package store.tastyplay.recipedesk

fun RecipeUiMenuRemove(model: RecipeViewModel, meal: Meal): () -> Unit {
    return {
        model.removeMeal(meal)
    }
}
