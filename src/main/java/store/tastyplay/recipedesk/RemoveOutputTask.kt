package store.tastyplay.recipedesk

internal class RemoveOutputTask(
    private val o: Output,
    private val model: RecipeViewModel
) {
    suspend operator fun invoke() {
        // Only files directly inside the outputs directory may be deleted
        require(o.file.canonicalFile.parentFile == model.files.outputs.canonicalFile)
        // If delete fails, including when the file is already gone, this throws
        // IllegalArgumentException.
        require(o.file.delete())
    }
}
