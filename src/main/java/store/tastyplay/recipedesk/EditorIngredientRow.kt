/*
 * Renders one ingredient's name and its amount with unit, plus edit and remove buttons that both
 * follow `enabled`. Edit only writes this row's position into the caller's `ingredientIndex`
 * state. Remove hands `model.changeDraft` a recipe copy without that ingredient.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EditorIngredientRow(recipe: Recipe, index: Int, ingredientIndex: MutableState<Int?>, enabled: Boolean, model: RecipeViewModel
) {
                        Text(recipe.ingredients[index].name)
                        Text("${recipe.ingredients[index].amount} ${recipe.ingredients[index].unit}")
                        Row {
                            TextButton(onClick = { ingredientIndex.value = index }, enabled = enabled, content = ComposableSingletonsRecipeUiKt.editIngredientTextButton)
                            // Filtering by position drops only this entry, even if another
                            // ingredient has the same values; index 1 of [a, b, c] leaves [a, c].
                            TextButton(onClick = { model.changeDraft(recipe.copy(ingredients = recipe.ingredients.filterIndexed { j, _ -> j != index })) }, enabled = enabled, content = ComposableSingletonsRecipeUiKt.removeIngredientTextButton)
                        }
}
