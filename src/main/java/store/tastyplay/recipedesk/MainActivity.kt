/*
 * Hosts the recipe app's Compose screen and turns its photo, import, save, view and share requests
 * into system pickers and intents. A save first stores the chosen Output in the view model's
 * pendingOutput and then opens a create-document picker. When the picker returns, that file is
 * copied to the chosen location on the IO dispatcher, and the outcome is reported through
 * model.message. View and share hand the file to other apps through a FileProvider URI with read
 * permission granted. The model's cooking flag controls the keep-screen-on window flag.
 */
package store.tastyplay.recipedesk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Obtained from ViewModelProvider, so the same instance survives recreation such as rotation,
     * and pendingOutput outlives the picker round trip.
     */
    private val model: RecipeViewModel by lazy { ViewModelProvider(this)[RecipeViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProUi.install(this)
        // Content draws behind the system bars, so the composables themselves must handle insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { ProShell {
            val scope = rememberCoroutineScope()
            val savePicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val pending = model.pendingOutput
                // The pending output is cleared before the result is checked, so a cancelled
                // picker leaves no stale file for the next save.
                model.pendingOutput = null
                // The copy runs only when the user confirmed a location and a save was pending; a
                // cancel or a result without a URI drops the request without any message.
                if (result.resultCode == Activity.RESULT_OK && pending != null) result.data?.data?.let { uri ->
                    scope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                // A null stream becomes an exception carrying a user message, so
                                // it ends in the same catch as I/O failures.
                                val out = contentResolver.openOutputStream(uri, "w")
                                    ?: error("Не удалось открыть выбранную папку")
                                // The use blocks close both streams even when the copy throws.
                                out.use { stream -> FileInputStream(pending.file).use { it.copyTo(stream) } }
                            }
                            // This runs after withContext returns, back on the composition scope's
                            // dispatcher rather than IO.
                            model.message = "Файл сохранён в выбранную папку"
                        } catch (e: Exception) {
                            model.message = "Не удалось сохранить: ${e.message}"
                        }
                    }
                }
            }
            // A cancelled picker yields null and is ignored; otherwise the URI goes straight to
            // the model, and the import picker below works the same way.
            val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(model::photo) }
            val importPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(model::readImport) }
            // Reading cooking during composition makes this block recompose when it changes, and
            // SideEffect then applies the matching window flag after each committed composition.
            val cooking = model.cooking
            SideEffect {
                if (cooking) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // PDF outputs go through ProUi.guard before the action runs
            RecipeApp(
                model = model,
                onPickPhoto = { photoPicker.launch(arrayOf("image/jpeg", "image/png", "image/webp")) },
                onSave = { output ->
                    val save: () -> Unit = {
                        model.pendingOutput = output
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                            // Openable locations are required because the result is later opened
                            // with openOutputStream.
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = output.mime
                            // The output file's own name is offered as the default document name.
                            putExtra(Intent.EXTRA_TITLE, output.file.name)
                        }
                        savePicker.launch(intent)
                    }
                    if (output.mime == "application/pdf") ProUi.guard(this, "Печатные документы", save)
                    else save()
                },
                onView = { output ->
                    val view: () -> Unit = {
                        try {
                            // outputUri is called inside the try, so a path the FileProvider
                            // rejects ends in this same message, as does a missing viewer app.
                            startActivity(Intent(Intent.ACTION_VIEW)
                                .setDataAndType(outputUri(output), output.mime)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                        } catch (e: Exception) {
                            model.message = "Нет приложения для открытия этого формата. Сохраните файл или поделитесь им."
                        }
                    }
                    if (output.mime == "application/pdf") ProUi.guard(this, "Печатные документы", view)
                    else view()
                },
                onShare = { output ->
                    val share: () -> Unit = {
                        try {
                            // The read grant on the send intent lets the receiving app open the
                            // private file behind the content URI.
                            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                                .setType(output.mime)
                                .putExtra(Intent.EXTRA_STREAM, outputUri(output))
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Передать файл"))
                        } catch (e: Exception) {
                            model.message = "Не удалось открыть системное меню передачи"
                        }
                    }
                    if (output.mime == "application/pdf") ProUi.guard(this, "Печатные документы", share)
                    else share()
                },
                onImport = { importPicker.launch(arrayOf("application/zip", "application/octet-stream", "*/*")) },
            )
        } }
    }

    /**
     * getUriForFile throws if the file lies outside the provider's configured paths, and the
     * authority must match the provider's declared authority.
     */
    private fun outputUri(output: Output): Uri =
        FileProvider.getUriForFile(this, "$packageName.files", output.file)

    override fun onStop() {
        // While stopped nothing recomposes, so cooking mode is ended and the flag is cleared here
        // directly; a rotation only recreates the screen and keeps cooking.
        if (!isChangingConfigurations) {
            // Cooking mode therefore starts off again when the user returns to the app.
            model.cooking = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        super.onStop()
    }
}
