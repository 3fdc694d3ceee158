package store.tastyplay.recipedesk

import kotlin.jvm.internal.Lambda

// Content-type lambda: index -> content type of the item at that index
internal class EditorItemContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; contentType receives the item.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
