/*
 * Carries a library together with an error message that defaults to null.
 */
package store.tastyplay.recipedesk

data class Loaded(
    val library: Library,
    val error: String? = null
)
