/*
 * Click action that clears the choose flag, then hands the picked recipe to onPick.
 */
package store.tastyplay.recipedesk

import androidx.compose.runtime.MutableState

class PickRecipeAction(
    private val onPick: (Recipe) -> Unit,
    private val recipe: Recipe,
    private val choose: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        choose.value = false
        onPick(recipe)
    }
}
