/*
 * Pairs a parsed library with its photo bytes, keyed by string.
 */
package store.tastyplay.recipedesk

data class ImportPreview(
    val library: Library,
    val photos: Map<String, ByteArray>
)
