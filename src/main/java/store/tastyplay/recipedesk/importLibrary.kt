/*
 * Adds previewed recipes to a library: checks the photo budget, writes photos under fresh ids,
 * remaps references and saves. Each written name goes into added, for deleteAddedPhotos.
 */
package store.tastyplay.recipedesk

suspend fun RecipeViewModel.importLibrary(
    preview: ImportPreview,
    before: Library,
    added: MutableList<String>,
): Library {
    // Stored photos may take at most 20 MiB in total.
    val available = MAX_PHOTOS - files.totalPhotos()
    // With 15 MiB stored, 5 MiB is available, so 6 MiB incoming fails require before any write.
    val incoming = preview.photos.values.sumOf { file -> file.size }
    require(incoming <= available) {
        "Фотографии займут больше 20 МБ"
    }

    val mapping = mutableMapOf<String, String>()

    preview.photos.forEach { (oldId, data) ->
        val newId = uid() + ".jpg"
        files.photo(newId).writeBytes(data)
        added += newId
        mapping[oldId] = newId
    }

    // getValue throws if a photo key is missing from preview.photos.
    val recipes = preview.library.recipes.map { recipe ->
        recipe.copy(
            id = uid(),
            photo = recipe.photo?.let { photo -> mapping.getValue(photo) },
            createdAt = System.currentTimeMillis(),
        )
    }
    val next = before.copy(
        recipes = before.recipes + recipes,
    )

    store.save(next)
    return next
}
