/*
 * Fills a column for one meal with a slot label, the linked recipe's bold title, the portion count
 * and a row of two text buttons. The view model supplies the recipe library and the busy and error
 * flags that enable the buttons. Each click handler is built from the model plus the recipe or the
 * meal.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

class MealPanelContent(
    private val meal: Meal,
    private val model: RecipeViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            slots[meal.slot],
            style = MaterialTheme.typography.labelMedium
        )

        // first throws if no library recipe has meal.recipeId, so each shown meal must point at a
        // recipe already in the library.
        val recipe = model.library.recipes.first {
            recipe -> recipe.id == meal.recipeId
        }

        Text(
            recipe.title,
            fontWeight = FontWeight.Bold
        )
        Text("${meal.portions} порц.")

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                onClick = remember(model, recipe) {
                    RecipeUiMenuOpen(
                        model, recipe
                    )
                },
                enabled = model.busy.not(),
                content = ComposableSingletonsRecipeUiKt.mealRecipeTextButton
            )
            TextButton(
                onClick = remember(model, meal) {
                    RecipeUiMenuRemove(
                        model, meal
                    )
                },
                enabled = model.busy.not() &&
                    (model.error == null),
                content = ComposableSingletonsRecipeUiKt.removeMealTextButton
            )
        }

    }
}
