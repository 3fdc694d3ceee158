/*
 * Shows a recipe's title as plain text inside a row, such as a button's content.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class RecipeTitleLabel(
    private val recipe: Recipe
) {
    @Composable
    fun RowScope.Content() = Text(recipe.title)
}
