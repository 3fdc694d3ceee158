/*
 * Builds one export Output chosen by its kind string: recovery uses the store's raw recovery data,
 * and the other kinds use snapshot.
 */
package store.tastyplay.recipedesk

import java.time.LocalDate

suspend fun RecipeViewModel.exportOutput(
    kind: String,
    snapshot: Library,
    r: Recipe?,
    count: Int,
    start: LocalDate?,
): Output {
    // Recipe kinds need a non-null r and menu-pdf needs start, or the call throws; an unknown kind
    // throws IllegalStateException.
    return when (kind) {
        "recovery" -> files.recovery(store.rawRecovery())
        "backup" -> files.backup(snapshot)
        "recipe-pdf" -> files.pdf(files.recipeText(checkNotNull(r) { "Нет рецепта" }, count), "Рецепт PDF")
        "recipe-txt" -> files.txt(files.recipeText(checkNotNull(r) { "Нет рецепта" }, count), "Рецепт TXT")
        "shop-pdf" -> files.pdf(files.shopText(snapshot), "Покупки PDF")
        "shop-txt" -> files.txt(files.shopText(snapshot), "Покупки TXT")
        "menu-pdf" -> files.pdf(files.menuText(snapshot, start!!), "Меню PDF")
        else -> error("Неизвестный экспорт")
    }
}
