package store.tastyplay.recipedesk

// Returns null for every item
internal object EditorItemNoKey : (Any?) -> Nothing? {
    /**
     * Used as a key or content type, this gives every item the same null.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
