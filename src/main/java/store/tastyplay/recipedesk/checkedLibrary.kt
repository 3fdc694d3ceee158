package store.tastyplay.recipedesk

/**
 * Only the first recipe photo missing from storage matters; recipes without a photo are skipped.
 */
suspend fun RecipeViewModel.checkedLibrary(): Loaded {
    val loaded = store.load()
    val missing =
        loaded.library.recipes.mapNotNull { it.photo }.firstOrNull { !files.photo(it).exists() }

    // Loading still succeeds. Only the error is added, and the library is returned unchanged.
    if (missing != null) {
        return loaded.copy(
            error = "Не найдена фотография. Исходная книга сохранена; запись отключена. " +
                "Сохраните файл восстановления.",
        )
    }

    return loaded
}
