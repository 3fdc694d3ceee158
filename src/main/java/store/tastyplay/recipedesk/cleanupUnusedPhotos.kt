/*
 * Deletes each candidate photo file on the IO dispatcher, so blocking file calls leave the
 * caller's thread.
 */
package store.tastyplay.recipedesk

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cleanupUnusedPhotos(candidates: List<File>) {
    withContext(Dispatchers.IO) {
        candidates.forEach { photo ->
            photo.delete()
        }
    }
}
