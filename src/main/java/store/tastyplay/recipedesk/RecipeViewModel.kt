/*
 * Holds the state of a recipe book screen as Compose state and sends every change to the library
 * through mutate, which builds and validates a new Library, saves it on the IO dispatcher and only
 * then publishes it. The init block loads the library and the list of output files once, and
 * mutate ignores calls until that load has finished. A non-null error puts the model into a
 * read-only mode: saving changes and starting a new or edited recipe are refused, and the only
 * export allowed is kind "recovery". The busy flag keeps background operations from overlapping,
 * because most entry points return at once while it is set.
 */
package store.tastyplay.recipedesk

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecipeViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The readOnly flag on store is checked after a failed save or import to decide whether
     * writing should now be disabled, and files.photos is the folder scanned for unused photos.
     */
    internal val store = RecipeStore(app); val files = RecipeFiles(app)
    /**
     * The setter on library is private, and mutate and applyImport replace it only after the new
     * value has been written.
     */
    var library by mutableStateOf(Library()); private set; var outputs by mutableStateOf<List<Output>>(emptyList()); private set
    /**
     * Even when loading throws, loaded becomes true in the init finally block, and error is then
     * non-null, so writing stays disabled. Only message has a public setter.
     */
    var loaded by mutableStateOf(false); private set; var busy by mutableStateOf(false); private set; var error by mutableStateOf<String?>(null); private set; var message by mutableStateOf<String?>(null)
    /**
     * The selection is stored as an id rather than a Recipe, so selected resolves against the
     * current library and always shows the stored version.
     */
    var tab by mutableStateOf(0); var selectedId by mutableStateOf<String?>(null); var draft by mutableStateOf<Recipe?>(null); var query by mutableStateOf(""); var category by mutableStateOf("Все"); var favoritesOnly by mutableStateOf(false)
    var portions by mutableIntStateOf(2); var cooking by mutableStateOf(false); var cookingStep by mutableIntStateOf(0); var cookingChecks by mutableStateOf(emptySet<Int>())
    /**
     * The day value runs from 0 for Monday to 6 for Sunday, because DayOfWeek.value runs from 1 to
     * 7. pendingOutput is a plain field, so changing it does not trigger recomposition.
     */
    var week by mutableStateOf(weekStart(LocalDate.now())); var day by mutableIntStateOf(LocalDate.now().dayOfWeek.value - 1); var importPreview by mutableStateOf<ImportPreview?>(null); private set; var pendingOutput: Output? = null
    /**
     * One result carries both the library and an error, so a library can load while writing stays
     * disabled. If anything throws, the empty Library() remains and error holds the message.
     */
    init { viewModelScope.launch { busy = true; try { val result = withContext(Dispatchers.IO) { checkedLibrary() }; library = result.library; error = result.error; outputs = withContext(Dispatchers.IO) { allFiles() } } catch (e: Exception) { error = "Не удалось открыть книгу: ${e.message}" } finally { busy = false; loaded = true } } }
    val selected: Recipe? get() = library.recipes.firstOrNull { it.id == selectedId }
    /**
     * The message is cut to 240 characters, and a null exception message falls back to a generic
     * text.
     */
    private fun failure(e: Exception) { message = e.message?.take(240) ?: "Операция не выполнена" }
    /**
     * The change runs on the main thread and is validated before busy is set, so a failing require
     * only shows its text. The snapshot replaces library only after saveLibrary returns, and
     * onDone runs after that, which is why callbacks can read the new library. If the save fails,
     * library is unchanged.
     */
    private fun mutate(change: (Library) -> Library, onDone: () -> Unit = {}) { if (busy || !loaded) return; if (error != null) { message = "Запись отключена; сохраните файл восстановления"; return }; val next = try { change(library).also(RecipeCodec::validate) } catch (e: Exception) { failure(e); return }; busy = true; viewModelScope.launch { try { withContext(Dispatchers.IO) { saveLibrary(next) }; library = next; onDone() } catch (e: Exception) { failure(e); if (store.readOnly) error = e.message } finally { busy = false } } }
    /**
     * Opening a recipe resets portions to its default and leaves cooking mode.
     */
    fun open(r: Recipe) { if (busy) return; selectedId = r.id; portions = r.portions; cooking = false; cookingChecks = emptySet() }
    /**
     * Each call closes one layer, in this order: the draft, then cooking mode, then the selected
     * recipe, and finally it returns to tab 0.
     */
    fun back() { if (busy) return; when { draft != null -> cancelDraft(); cooking -> cooking = false; selectedId != null -> selectedId = null; else -> tab = 0 } }
    fun beginNew() { if (!busy && error == null) { selectedId = null; draft = Recipe() } }
    fun edit(r: Recipe) { if (!busy && error == null) draft = r.copy() }
    fun changeDraft(r: Recipe) { if (!busy) draft = r }
    fun favorite(r: Recipe) = mutate({ l -> l.copy(recipes = l.recipes.map { if (it.id == r.id) it.copy(favorite = !it.favorite) else it }) })
    /**
     * The copy is appended to the list, so once the save has replaced library, last() is the new
     * copy. The title with its suffix is cut to 80 characters.
     */
    fun copy(r: Recipe) = mutate({ l -> require(l.recipes.size < MAX_RECIPES) { "Уже 200 рецептов" }; l.copy(recipes = l.recipes + r.copy(id = uid(), title = "${r.title} · копия".take(80), createdAt = System.currentTimeMillis())) }, { selectedId = library.recipes.last().id; portions = library.recipes.last().portions; message = "Создана отдельная копия" })
    /**
     * A draft whose id already exists replaces that recipe in place, and only a new draft counts
     * against the limit. For example, if the draft swapped a.jpg for b.jpg, the cleanup after
     * saving deletes a.jpg.
     */
    fun saveDraft() { val d = draft ?: return; mutate({ l -> val exists = l.recipes.any { it.id == d.id }; require(exists || l.recipes.size < MAX_RECIPES) { "Уже 200 рецептов" }; l.copy(recipes = if (exists) l.recipes.map { if (it.id == d.id) d else it } else l.recipes + d) }, { draft = null; selectedId = d.id; portions = d.portions; message = "Рецепт сохранён"; cleanupUnusedPhotos() }) }
    /**
     * The draft is cleared before cleanup, so a photo attached only to the discarded draft is no
     * longer kept.
     */
    fun cancelDraft() { if (busy) return; draft = null; cleanupUnusedPhotos() }
    // Deletes photo files referenced neither by a saved recipe nor by the open draft
    private fun cleanupUnusedPhotos() { val keep = (library.recipes.mapNotNull { it.photo }.toSet() + listOfNotNull(draft?.photo)); files.photos.listFiles().orEmpty().filter { it.isFile && it.name !in keep }.also { stale -> viewModelScope.launch { cleanupUnusedPhotos(stale) } } }
    // If the draft was replaced while the photo was being stored, the new file is handed off instead of attached
    fun photo(uri: Uri) { val d = draft ?: return; if (busy) return; busy = true; viewModelScope.launch { try { val name = withContext(Dispatchers.IO) { PhotoNameTask(this@RecipeViewModel, uri)() }; val current = draft; if (current?.id == d.id) draft = current.copy(photo = name) else withContext(Dispatchers.IO) { deletePhoto(name) } } catch (e: Exception) { failure(e) } finally { busy = false } } }
    /**
     * Meals that point to the deleted recipe are removed in the same save, so the menu keeps no id
     * without a recipe.
     */
    fun deleteRecipe(r: Recipe) = mutate({ l -> l.copy(recipes = l.recipes.filter { it.id != r.id }, meals = l.meals.filterNot { it.recipeId == r.id }) }, { selectedId = null; cleanupUnusedPhotos(); message = "Рецепт и его записи меню удалены" })
    /**
     * The date is stored as LocalDate.toString text in ISO yyyy-MM-dd form, and the menu is
     * limited to 500 entries.
     */
    fun addMeal(recipe: Recipe, date: LocalDate, slot: Int, count: Int) = mutate({ l -> require(l.meals.size < 500) { "Уже 500 записей меню" }; l.copy(meals = l.meals + Meal(date = date.toString(), slot = slot, recipeId = recipe.id, portions = count)) }, { message = "Добавлено в меню на ${dateText(date)}" })
    fun removeMeal(m: Meal) = mutate({ l -> l.copy(meals = l.meals.filterNot { it.id == m.id }) })
    /**
     * The whole shopping list is replaced. The label covers seven days, from start to start plus
     * 6.
     */
    fun replaceShopping(start: LocalDate) = mutate({ l -> val rows = shoppingFrom(l, start); l.copy(shopping = rows, shopSource = "Из меню: ${dateText(start)} — ${dateText(start.plusDays(6))}") }, { message = "Список составлен из выбранной недели"; tab = 2; selectedId = null })
    /**
     * A decimal comma becomes a dot, so "1,5" is stored as "1.5".
     */
    fun addShopping(i: Ingredient) = mutate({ l -> require(l.shopping.size < 500) { "Уже 500 позиций" }; l.copy(shopping = l.shopping + ShopItem(name = i.name, amount = i.amount.replace(',', '.'), unit = i.unit)) })
    fun checkShop(s: ShopItem) = mutate({ l -> l.copy(shopping = l.shopping.map { if (it.id == s.id) it.copy(done = !it.done) else it }) })
    fun removeShop(s: ShopItem) = mutate({ l -> l.copy(shopping = l.shopping.filterNot { it.id == s.id }) }); fun clearShop() = mutate({ l -> l.copy(shopping = emptyList(), shopSource = "") })
    fun theme(value: Int) = mutate({ l -> l.copy(theme = value) })
    /**
     * The library and week are read before the coroutine starts. The new file goes to the front of
     * outputs.
     */
    fun export(kind: String, r: Recipe? = null, count: Int = 2) { if (busy) return; if (error != null && kind != "recovery") { message = "Сначала сохраните файл восстановления"; return }; val current = library; val start = week; busy = true; viewModelScope.launch { try { val output = withContext(Dispatchers.IO) { exportOutput(kind, current, r, count, start) }; outputs = listOf(output) + outputs; message = "Файл готов: ${output.file.name}"; tab = 3; selectedId = null; cooking = false } catch (e: Exception) { failure(e) } finally { busy = false } } }
    /**
     * The file is removed from outputs only after the task has succeeded.
     */
    fun removeOutput(o: Output) { if (busy) return; busy = true; viewModelScope.launch { try { withContext(Dispatchers.IO) { RemoveOutputTask(o, this@RecipeViewModel)() }; outputs = outputs.filter { it.file != o.file } } catch (e: Exception) { failure(e) } finally { busy = false } } }
    /**
     * If reading fails, the earlier preview stays as it was.
     */
    fun readImport(uri: Uri) { if (busy) return; busy = true; viewModelScope.launch { try { importPreview = withContext(Dispatchers.IO) { ReadImportTask(this@RecipeViewModel, uri)() } } catch (e: Exception) { failure(e) } finally { busy = false } } }
    fun cancelImport() { if (!busy) importPreview = null }
    /**
     * The limit is checked before merging, so 190 existing plus 15 imported (205) is refused up
     * front. The copied list collects the photos importLibrary has added, so deleteAddedPhotos can undo a
     * partial merge. The preview is kept on failure.
     */
    fun applyImport() { val preview = importPreview ?: return; if (busy || error != null) return; val current = library; if (current.recipes.size + preview.library.recipes.size > MAX_RECIPES) { message = "После импорта будет больше 200 рецептов"; return }; busy = true; viewModelScope.launch { val copied = mutableListOf<String>(); try { val next = withContext(Dispatchers.IO) { importLibrary(preview, current, copied) }; library = next; importPreview = null; message = "Добавлено копий рецептов: ${preview.library.recipes.size}" } catch (e: Exception) { withContext(Dispatchers.IO) { deleteAddedPhotos(copied) }; failure(e); if (store.readOnly) error = e.message } finally { busy = false } } }
}
