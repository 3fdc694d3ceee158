package store.tastyplay.recipedesk

// Click action: opens the given output.
internal class FilesOpenAction(
    private val open: (Output) -> Unit,
    private val output: Output,
) : () -> Unit {
    /**
     * output is fixed at construction, so each click opens that same output.
     */
    override operator fun invoke() =
        open(output)
}
