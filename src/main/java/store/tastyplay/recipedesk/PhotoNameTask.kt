/*
 * Passes a single Uri to model.files.importPhoto and returns the String it yields.
 */
package store.tastyplay.recipedesk

import android.net.Uri

internal class PhotoNameTask(
    private val model: RecipeViewModel,
    private val uri: Uri
) {
    suspend operator fun invoke(): String = model.files.importPhoto(uri)
}
