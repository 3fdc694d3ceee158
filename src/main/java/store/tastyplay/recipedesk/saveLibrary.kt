/*
 * Persists the given library through the store without changing it.
 */
package store.tastyplay.recipedesk

suspend fun RecipeViewModel.saveLibrary(next: Library) {
    store.save(next)
}
