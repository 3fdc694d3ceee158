/*
 * Builds the body of one item in a lazy list of output files. The item's index is looked up in
 * items and shown as a panel with the title, the file name and the size, then a row of save and
 * share buttons and a row of open and delete text buttons. Each click handler is built from the
 * passed callback together with that row's Output, and every button is disabled while model.busy
 * is true. The delete button gets the shared deleteState instead of a callback.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The index must lie within items, because items[index] is read without a bounds check, so keep
 * the list's count, FilesItemsKey and FilesItemsContentType on this same list.
 */
fun FilesItemContent(
    items: List<Output>,
    model: RecipeViewModel,
    save: (Output) -> Unit,
    share: (Output) -> Unit,
    open: (Output) -> Unit,
    deleteState: MutableState<Output?>,
): @Composable LazyItemScope.(
    Int,
) -> Unit = { index ->
    val output = items[index]
    Panel {
        Text(output.title, fontWeight = FontWeight.Bold)
        Text(output.file.name, style = MaterialTheme.typography.bodySmall)
        // Size uses whole-kilobyte integer division, so 1536 bytes shows 1 and any file under 1024
        // bytes shows 0.
        Text(
            "${output.file.length() / 1024} КБ",
            style = MaterialTheme.typography.labelSmall,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Save and share each take weight 1f, so they split the row's width equally.
            OutlinedButton(
                onClick = FilesSaveAction(save, output),
                modifier = Modifier.weight(1f),
                enabled = !model.busy,
                content = ComposableSingletonsRecipeUiKt.saveFileOutlinedButton
            )
            OutlinedButton(
                onClick = FilesShareAction(share, output),
                modifier = Modifier.weight(1f),
                enabled = !model.busy,
                content = ComposableSingletonsRecipeUiKt.shareOutlinedButton
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                onClick = FilesOpenAction(open, output),
                enabled = !model.busy,
                content = ComposableSingletonsRecipeUiKt.openTextButton
            )
            TextButton(
                // Marks this file as pending deletion
                onClick = FilesDeleteAction(output, deleteState),
                enabled = !model.busy,
                content = ComposableSingletonsRecipeUiKt.deleteFileTextButton
            )
        }
    }
}
