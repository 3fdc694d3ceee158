package store.tastyplay.recipedesk

// Key lambda: index -> key of the item at that index
internal class EditorIngredientKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; key receives the item.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
