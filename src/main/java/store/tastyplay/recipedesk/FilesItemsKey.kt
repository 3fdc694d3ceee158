/*
 * Turns a per-Output key function into an index lookup over items.
 */
package store.tastyplay.recipedesk

fun FilesItemsKey(key: (Output) -> Any, items: List<Output>): (Int) -> Any {
    return { i: Int -> key(items[i]) }
}
