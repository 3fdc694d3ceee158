/*
 * Renders one recipe row of a picker list as a full-width text button showing the recipe's title.
 * Tapping it sets the shared choose state to false and reports the recipe through onPick.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier

class RecipeListItemContent(
    private val items: List<Recipe>,
    private val onPick: (Recipe) -> Unit,
    private val choose: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val recipe =
            items[index]
        TextButton(
            onClick = remember(onPick, recipe) {
                PickRecipeAction(
                    onPick = onPick,
                    recipe = recipe,
                    choose = choose,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            content = {
                with(
                    RecipeTitleLabel(recipe = recipe)
                ) {
                    Content()
                }
            },
        )
    }
}
