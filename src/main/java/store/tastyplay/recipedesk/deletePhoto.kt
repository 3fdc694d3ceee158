/*
 * Deletes one photo by name and returns whatever delete() reports.
 */
package store.tastyplay.recipedesk

suspend fun RecipeViewModel.deletePhoto(name: String) = files.photo(name).delete()
