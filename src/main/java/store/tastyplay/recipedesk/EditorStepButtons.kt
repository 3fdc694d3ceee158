/*
 * Renders one numbered step with edit, remove and reorder buttons. Edit only stores this step's
 * position in `stepIndex`. Every other button builds a new step list and passes a recipe copy to
 * `model.changeDraft`.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EditorStepButtons(index: Int, recipe: Recipe, stepIndex: MutableState<Int?>, enabled: Boolean, model: RecipeViewModel
) {
                        // Numbering is 1-based, so index 0 shows as "1.".
                        Text("${index + 1}. ${recipe.steps[index]}")
                        Row {
                            TextButton(onClick = { stepIndex.value = index }, enabled = enabled, content = ComposableSingletonsRecipeUiKt.editStepTextButton)
                            TextButton(onClick = { model.changeDraft(recipe.copy(steps = recipe.steps.filterIndexed { j, _ -> j != index })) }, enabled = enabled, content = ComposableSingletonsRecipeUiKt.removeStepTextButton)
                        }
                        Row {
                            // Removes the step and reinserts it one slot earlier, so index 2 of
                            // [a, b, c] gives [a, c, b]. It is disabled at index 0 because add at
                            // -1 would throw.
                            TextButton(
                                onClick = { model.changeDraft(recipe.copy(steps = recipe.steps.toMutableList().apply { val t = removeAt(index); add(index - 1, t) })) },
                                enabled = enabled && index > 0,
                                content = ComposableSingletonsRecipeUiKt.moveUpTextButton,
                            )
                            // After removeAt the list is one shorter, so inserting at index+1
                            // lands past the old neighbour: index 0 of [a, b, c] gives [b, c],
                            // then [b, a, c]. It is disabled at lastIndex because that insert
                            // would run past the end.
                            TextButton(
                                onClick = { model.changeDraft(recipe.copy(steps = recipe.steps.toMutableList().apply { val t = removeAt(index); add(index + 1, t) })) },
                                enabled = enabled && index < recipe.steps.lastIndex,
                                content = ComposableSingletonsRecipeUiKt.moveDownTextButton,
                            )
                        }
}
