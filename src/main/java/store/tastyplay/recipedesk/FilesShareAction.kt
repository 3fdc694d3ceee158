package store.tastyplay.recipedesk

// Click action: shares the given output.
internal class FilesShareAction(
    private val share: (Output) -> Unit,
    private val output: Output,
) : () -> Unit {
    /**
     * output is fixed at construction, so each click shares that same output.
     */
    override operator fun invoke() =
        share(output)
}
