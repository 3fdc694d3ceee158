/*
 * Turns a per-Output content-type function into an index lookup over items.
 */
package store.tastyplay.recipedesk

fun FilesItemsContentType(
    contentType: (Output) -> Any?,
    items: List<Output>,
): (Int) -> Any? {
    return { i: Int -> contentType(items[i]) }
}
