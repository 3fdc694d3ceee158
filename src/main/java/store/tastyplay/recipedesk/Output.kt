/*
 * Describes a produced file with its MIME type and a title.
 */
package store.tastyplay.recipedesk

import java.io.File

data class Output(val file: File, val mime: String, val title: String)
