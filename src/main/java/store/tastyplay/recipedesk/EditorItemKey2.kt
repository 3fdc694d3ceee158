package store.tastyplay.recipedesk

import kotlin.jvm.internal.Lambda

// Key lambda: index -> key of the item at that index
internal class EditorItemKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; key receives the item.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
