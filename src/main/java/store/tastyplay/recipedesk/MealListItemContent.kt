/*
 * Draws the meal at a list index inside a Panel, handing the panel body to MealPanelContent built
 * from that meal and the shared view model; an index outside items throws.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MealListItemContent(
    private val items: List<Meal>,
    private val model: RecipeViewModel,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val meal = items[index]
        Panel {
            with(
                MealPanelContent(
                    meal = meal,
                    model = model,
                )
            ) {
                Content()
            }
        }
    }
}
