/*
 * Returns every Output that files currently holds, by delegating to files.all().
 */
package store.tastyplay.recipedesk

suspend fun RecipeViewModel.allFiles(): List<Output> = files.all()
