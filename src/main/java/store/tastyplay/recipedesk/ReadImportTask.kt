/*
 * Passes a single Uri to model.files.readImport and returns its ImportPreview.
 */
package store.tastyplay.recipedesk

import android.net.Uri

internal class ReadImportTask(
    private val model: RecipeViewModel,
    private val uri: Uri
) {
    suspend operator fun invoke(): ImportPreview = model.files.readImport(uri)
}
