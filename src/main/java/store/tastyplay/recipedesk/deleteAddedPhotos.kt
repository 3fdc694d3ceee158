/*
 * Deletes each photo named in added, in order, through files.photo.
 */
package store.tastyplay.recipedesk

suspend fun RecipeViewModel.deleteAddedPhotos(added: List<String>) {
    added.forEach { photo ->
        files.photo(photo).delete()
    }
}
