package store.tastyplay.recipedesk

import kotlin.jvm.internal.Lambda

// Returns null for every item
internal object EditorItemNoKey5 : Lambda<Nothing?>(1),
    Function1<Any?, Nothing?> {
    /**
     * Used as a key or content type, this gives every item the same null.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
