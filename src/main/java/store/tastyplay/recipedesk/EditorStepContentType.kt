package store.tastyplay.recipedesk

// Content-type lambda: index -> content type of the item at that index
internal class EditorStepContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; contentType receives the item.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
