package store.tastyplay.recipedesk

import androidx.compose.runtime.MutableState

// Click action: marks the given output as the one to delete.
internal class FilesDeleteAction(
    private val output: Output,
    private val deleteState: MutableState<Output?>,
) : () -> Unit {
    override operator fun invoke() {
        // Nothing is deleted here. This only sets the state and replaces any output already
        // pending.
        deleteState.value = output
    }
}
