package store.tastyplay.recipedesk

// Click action: saves the given output.
internal class FilesSaveAction(
    private val save: (Output) -> Unit,
    private val output: Output,
) : () -> Unit {
    /**
     * output is fixed at construction, so each click saves that same output.
     */
    override operator fun invoke() =
        save(output)
}
