/*
 * Builds the whole recipe-book interface in Compose around one RecipeViewModel. RecipeApp picks a
 * single screen from the model's flags in a fixed priority. Every screen reads model state
 * directly and writes back through model calls or property assignments. Pending dialogs that must
 * outlive their screen are held in RecipeApp and passed down, while purely local dialogs keep
 * their own remembered flags. The Panel overloads and plain connect the editor's hand-written item
 * classes, which call composables with an explicit composer, to ordinary composable lambdas.
 */
package store.tastyplay.recipedesk

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.format.DateTimeFormatter
import java.util.Locale
import store.tastyplay.recipedesk.ComposableSingletonsRecipeUiKt as S

/**
 * The card that every list item and info block sits in.
 */
@Composable
fun Panel(content: @Composable ColumnScope.() -> Unit) {
    // Every list item and info block gets this 12dp inner padding and 4dp spacing, so changing it
    // restyles all screens at once.
    Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content) }
}

/**
 * The form the editor's item classes call; it hands on to the Panel above. A composable lambda is
 * already wrapped as a ComposableLambda, which is what invokes it with a composer here.
 */
fun Panel(content: ComposableLambda, composer: Composer, changed: Int) {
    (panelOf as ComposableLambda)(content, composer, changed)
}

/**
 * content is called with changed 0, which leaves it to compare its ColumnScope receiver itself.
 */
private val panelOf: @Composable (ComposableLambda) -> Unit = { content -> Panel { content(this, currentComposer, 0) } }

/**
 * composableLambda calls its block as a plain three-argument function, which a composable lambda
 * (a ComposableLambda) is not; this hands the call on to it.
 */
private fun plain(body: @Composable ColumnScope.() -> Unit): (ColumnScope, Composer, Int) -> Unit = { scope, composer, changed -> (body as ComposableLambda)(scope, composer, changed) }

/**
 * The block is built from the draft and position current at this recomposition, and it runs with
 * Panel's column as receiver.
 */
internal fun EditorIngredientPanel(recipe: Recipe, i: Int, ingredientIndex: MutableState<Int?>, enabled: Boolean, model: RecipeViewModel) = plain { EditorIngredientRow(recipe, i, ingredientIndex, enabled, model) }

/**
 * The position comes before the recipe here, matching the call in EditorStepItem.
 */
internal fun EditorStepPanel(i: Int, recipe: Recipe, stepIndex: MutableState<Int?>, enabled: Boolean, model: RecipeViewModel) = plain { EditorStepButtons(i, recipe, stepIndex, enabled, model) }

/**
 * The photo, save, view, share and import callbacks reach only Editor and BookTab; every other
 * action goes through model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeApp(model: RecipeViewModel, onPickPhoto: () -> Unit, onSave: (Output) -> Unit, onView: (Output) -> Unit, onShare: (Output) -> Unit, onImport: () -> Unit) {
    // Theme 1 forces light and 2 forces dark. Any other value, including 0 from the first BookTab
    // chip, follows the system setting.
    val dark = when (model.library.theme) { 1 -> false; 2 -> true; else -> isSystemInDarkTheme() }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        // layer is true whenever something sits above the bare recipe list: a draft, cooking, an
        // open recipe, or any tab but 0. It gates both the toolbar back icon and the back handler,
        // so system back reaches the activity only from that list.
        val layer = model.draft != null || model.cooking || model.selectedId != null || model.tab != 0
        BackHandler(layer) { model.back() }
        // These three states hold pending dialogs here rather than in the screens. After a delete
        // or menu choice changes the screen, the dialog still has its target.
        val deleteRecipe = remember { mutableStateOf<Recipe?>(null) }
        val deleteOutput = remember { mutableStateOf<Output?>(null) }
        val toMenu = remember { mutableStateOf<Recipe?>(null) }
        // Leaving the open recipe for a tab also ends cooking.
        val toTab = { i: Int -> model.selectedId = null; model.cooking = false; model.tab = i }
        // Save appears only while a draft exists. The settings icon goes to tab 3, which has no
        // bottom-bar item, so no item shows as selected there.
        Scaffold(
            topBar = { TopAppBar(title = S.nearbyRecipesTitle, navigationIcon = { if (layer) IconButton(onClick = model::back, content = S.backIcon) }, actions = {
                if (model.draft != null) TextButton(onClick = model::saveDraft, enabled = !model.busy, content = S.saveDraftTextButton)
                IconButton(onClick = { toTab(3) }, content = S.settingsIcon)
            }) },
            bottomBar = { NavigationBar { listOf("Рецепты", "Меню", "Покупки").forEachIndexed { i, t -> NavigationBarItem(selected = model.tab == i, onClick = { toTab(i) }, icon = { Text(t) }) } } },
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                // The error panel stays above whichever screen is chosen, and most action buttons
                // are disabled while error is set.
                model.error?.let { Box(Modifier.padding(12.dp)) { Panel { Text(it) } } }
                // These values are read into locals so the when below can smart-cast them to
                // non-null.
                val draft = model.draft; val selected = model.selected
                // The order sets priority: loading beats all, a draft beats an open recipe,
                // cooking beats the recipe view, and tabs show only when nothing is selected.
                // Example: with a recipe selected and tab 2, RecipeScreen shows, not ShopTab.
                when {
                    !model.loaded -> CircularProgressIndicator(Modifier.padding(24.dp))
                    draft != null -> Editor(model, draft, onPickPhoto)
                    selected != null && model.cooking -> Cooking(model, selected)
                    selected != null -> RecipeScreen(model, selected, deleteRecipe, toMenu)
                    model.tab == 1 -> MenuTab(model, toMenu)
                    model.tab == 2 -> ShopTab(model)
                    model.tab == 3 -> BookTab(model, onSave, onShare, onView, onImport, deleteOutput)
                    else -> RecipeList(model)
                }
            }
        }
        // AddMealDialog stays up until its onDismiss clears toMenu; both confirm and cancel call
        // it.
        toMenu.value?.let { AddMealDialog(model, it) { toMenu.value = null } }
        // One dialog serves both kinds of deletion. If both are pending the recipe text wins, and
        // close clears both states.
        if (deleteRecipe.value != null || deleteOutput.value != null) {
            val close = { deleteRecipe.value = null; deleteOutput.value = null }
            // Confirm runs whichever deletion is pending, then closes.
            AlertDialog(onDismissRequest = close,
                text = { Text(deleteRecipe.value?.let { "Удалить рецепт «${it.title}» и его записи меню?" } ?: "Удалить файл ${deleteOutput.value?.file?.name}?") },
                confirmButton = { TextButton(onClick = { deleteRecipe.value?.let(model::deleteRecipe); deleteOutput.value?.let(model::removeOutput); close() }) { Text("Удалить") } },
                dismissButton = { TextButton(onClick = close, content = S.cancelDeleteTextButton) })
        }
        // Visibility follows model.importPreview, so the model, not local state, opens and closes
        // this dialog.
        model.importPreview?.let { p ->
            AlertDialog(onDismissRequest = model::cancelImport, title = { Text("Импорт копии") },
                text = { Text("В копии рецептов: ${p.library.recipes.size}, фотографий: ${p.photos.size}. Они добавятся отдельными копиями.") },
                confirmButton = { TextButton(onClick = model::applyImport, enabled = !model.busy) { Text("Добавить") } },
                dismissButton = { TextButton(onClick = model::cancelImport) { Text("Отмена") } })
        }
        // onDismissRequest does nothing, so the message closes only through its button, which
        // clears model.message.
        model.message?.let { AlertDialog(onDismissRequest = {}, text = { Text(it) }, confirmButton = { TextButton(onClick = { model.message = null }, content = S.understoodTextButton) }) }
    }
}

/**
 * Every screen uses this lazy list with 12dp content padding and 8dp gaps between items.
 */
@Composable
private fun Screen(content: LazyListScope.() -> Unit) = LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)

@Composable
private fun Photo(model: RecipeViewModel, name: String, modifier: Modifier) {
    // The bitmap is decoded once per photo name and kept across recompositions. A missing or
    // unreadable file gives null, and then nothing is drawn.
    val bitmap = remember(name) { BitmapFactory.decodeFile(model.files.photo(name).path)?.asImageBitmap() }
    bitmap?.let { Image(it, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RecipeList(model: RecipeViewModel) {
    // The query and each searched field both pass through normal, so matching compares the two
    // sides in the same form.
    val q = normal(model.query)
    // A recipe passes three tests: the query is empty or found in its title, any ingredient name
    // or its tags; its category matches unless "Все" is chosen; and it is a favourite whenever
    // favoritesOnly is on. Example: with a query, "Все" and favoritesOnly, a favourite matching
    // only by an ingredient name is shown.
    val shown = model.library.recipes.filter { r -> (q.isEmpty() || normal(r.title).contains(q) || r.ingredients.any { normal(it.name).contains(q) } || normal(r.tags).contains(q)) && (model.category == "Все" || r.category == model.category) && (!model.favoritesOnly || r.favorite) }
    Screen {
        item { OutlinedTextField(model.query, { model.query = it }, Modifier.fillMaxWidth(), placeholder = S.searchHint, singleLine = true) }
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (listOf("Все") + categories).forEach { c -> FilterChip(model.category == c, { model.category = c }, { Text(c) }) }
            FilterChip(model.favoritesOnly, { model.favoritesOnly = !model.favoritesOnly }, S.favoritesLabel)
        } }
        // Adding a recipe is blocked while busy or after an error.
        item { Button(onClick = model::beginNew, enabled = !model.busy && model.error == null, content = S.addOwnRecipeButton) }
        // Items are keyed by recipe id so they keep their state as filtering removes or reorders
        // recipes. LazyColumn throws on duplicate keys, so ids must be unique.
        items(shown, key = { it.id }) { r -> Box(Modifier.clickable { model.open(r) }) { Panel {
            Text((if (r.favorite) "★ " else "") + r.title, fontWeight = FontWeight.Bold)
            Text("${r.category} • ${r.minutes} мин.", style = MaterialTheme.typography.bodySmall)
        } } }
        if (shown.isEmpty()) item(content = S.emptyStateItem)
        item(content = S.startVariantsItem)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RecipeScreen(model: RecipeViewModel, r: Recipe, deleteRecipe: MutableState<Recipe?>, toMenu: MutableState<Recipe?>) {
    // Editing, exporting and deleting all use this flag, but the cook button ignores it.
    val enabled = !model.busy && model.error == null
    Screen {
        r.photo?.let { name -> item { Photo(model, name, Modifier.fillMaxWidth().heightIn(max = 240.dp)) } }
        item { Row(verticalAlignment = Alignment.CenterVertically) {
            Text(r.title, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
            TextButton(onClick = { model.favorite(r) }, enabled = enabled) { Text(if (r.favorite) "★" else "☆") }
        } }
        item { Text("${r.category} • ${r.minutes} мин.") }
        item { Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Порции")
            // The model's display portions stay between 1 and 100 only through these button
            // states. ingredientLine gets both the recipe's own count and this one.
            OutlinedButton(onClick = { model.portions -= 1 }, enabled = model.portions > 1, content = S.minusText)
            Text("${model.portions}")
            OutlinedButton(onClick = { model.portions += 1 }, enabled = model.portions < 100, content = S.plusText)
        } }
        item { Panel { Text("Ингредиенты", fontWeight = FontWeight.Bold); r.ingredients.forEach { Text("• ${ingredientLine(it, r.portions, model.portions)}") } } }
        item(content = S.portionsItem)
        item { Panel { Text("Приготовление", fontWeight = FontWeight.Bold); r.steps.forEachIndexed { i, s -> Text("${i + 1}. $s") } } }
        if (r.tags.isNotBlank()) item { Text("Теги: ${r.tags}") }
        if (r.note.isNotBlank()) item { Panel { Text("Заметка", fontWeight = FontWeight.Bold); Text(r.note) } }
        if (r.source.isNotBlank()) item { Text("Источник: ${r.source}", style = MaterialTheme.typography.bodySmall) }
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cooking always restarts at step 0 with nothing ticked. RecipeApp then shows Cooking
            // because the recipe stays selected.
            Button(onClick = { model.cookingStep = 0; model.cookingChecks = emptySet(); model.cooking = true }, content = S.cookButton)
            OutlinedButton(onClick = { toMenu.value = r }, enabled = enabled, content = S.toMenuOutlinedButton)
            OutlinedButton(onClick = { model.edit(r) }, enabled = enabled, content = S.editRecipeOutlinedButton)
            OutlinedButton(onClick = { model.copy(r) }, enabled = enabled, content = S.copyOutlinedButton)
            // The portions shown on this screen go into the export along with the kind string.
            OutlinedButton(onClick = { model.export("recipe-pdf", r, model.portions) }, enabled = enabled, content = S.recipePdfOutlinedButton)
            OutlinedButton(onClick = { model.export("recipe-txt", r, model.portions) }, enabled = enabled, content = S.recipeTxtOutlinedButton)
            TextButton(onClick = { deleteRecipe.value = r }, enabled = enabled) { Text("Удалить") }
        } }
    }
}

@Composable
private fun Cooking(model: RecipeViewModel, r: Recipe) {
    // A stored step past the end is clamped. Example: step 7 in a five-step recipe shows "Шаг 5 из
    // 5", index 4.
    val step = model.cookingStep.coerceIn(0, r.steps.lastIndex)
    Screen {
        item { Text("Шаг ${step + 1} из ${r.steps.size}", style = MaterialTheme.typography.titleMedium) }
        item { Panel { Text(r.steps[step], style = MaterialTheme.typography.bodyLarge) } }
        itemsIndexed(r.ingredients) { i, ingredient -> Row(verticalAlignment = Alignment.CenterVertically) {
            // Ticks record ingredient positions, not names, so they follow list order.
            Checkbox(i in model.cookingChecks, { model.cookingChecks = if (it) model.cookingChecks + i else model.cookingChecks - i })
            Text(ingredientLine(ingredient, r.portions, model.portions))
        } }
        item { Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { model.cookingStep = step - 1 }, enabled = step > 0, content = S.backOutlinedButton)
            // On the last step, Next ends cooking instead of advancing. The recipe stays selected,
            // so its page returns.
            Button(onClick = { if (step < r.steps.lastIndex) model.cookingStep = step + 1 else model.cooking = false }, content = S.nextButton)
        } }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Editor(model: RecipeViewModel, d: Recipe, onPickPhoto: () -> Unit) {
    // Unlike the other screens, the editor's controls ignore model.error and wait only for busy.
    val enabled = !model.busy
    // null means no dialog is open. A position equal to the list's size means a new entry.
    val ingredientIndex = remember { mutableStateOf<Int?>(null) }
    val stepIndex = remember { mutableStateOf<Int?>(null) }
    // The lazy lists are fed positions, not items, and the item classes read the position back, so
    // rows are identified by index.
    val ingredients = d.ingredients.indices.toList(); val steps = d.steps.indices.toList()
    Screen {
        item { OutlinedTextField(d.title, { model.changeDraft(d.copy(title = it)) }, Modifier.fillMaxWidth(), label = S.recipeNameLabel, singleLine = true) }
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { categories.forEach { c -> FilterChip(d.category == c, { model.changeDraft(d.copy(category = c)) }, { Text(c) }) } } }
        item { Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only digits are kept, at most 3 for portions and 4 for minutes, and an empty result
            // stores 0, which the field shows as blank. Example: typing "12a5" stores 125.
            OutlinedTextField("${d.portions.takeIf { it > 0 } ?: ""}", { model.changeDraft(d.copy(portions = it.filter(Char::isDigit).take(3).toIntOrNull() ?: 0)) }, Modifier.weight(1f), label = { Text("Порции") }, singleLine = true)
            OutlinedTextField("${d.minutes.takeIf { it > 0 } ?: ""}", { model.changeDraft(d.copy(minutes = it.filter(Char::isDigit).take(4).toIntOrNull() ?: 0)) }, Modifier.weight(1f), label = S.timerLabel, singleLine = true)
        } }
        item { Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            d.photo?.let { Photo(model, it, Modifier.size(96.dp)) }
            OutlinedButton(onClick = onPickPhoto, enabled = enabled) { Text(if (d.photo == null) "Выбрать фото" else "Другое фото") }
        } }
        item { Text("Ингредиенты", fontWeight = FontWeight.Bold) }
        // EditorItemNoKey gives every row the same null content type. No key is passed, so rows
        // are keyed by position, and the final 0 makes the item class ask the composer about scope
        // and index.
        items(ingredients.size, contentType = EditorIngredientContentType(EditorItemNoKey, ingredients)) { EditorIngredientItem(ingredients, d, ingredientIndex, enabled, model)(this, it, currentComposer, 0) }
        // Setting the position to the current size opens a blank dialog, and confirming then
        // appends through putAt.
        item { OutlinedButton(onClick = { ingredientIndex.value = d.ingredients.size }, enabled = enabled) { Text("Добавить ингредиент") } }
        item { Text("Шаги", fontWeight = FontWeight.Bold) }
        // Steps are shown with the same position-based list, null content type and changed 0 as
        // the ingredients.
        items(steps.size, contentType = EditorStepContentType(EditorItemNoKey, steps)) { EditorStepItem(steps, d, stepIndex, enabled, model)(this, it, currentComposer, 0) }
        item { OutlinedButton(onClick = { stepIndex.value = d.steps.size }, enabled = enabled) { Text("Добавить шаг") } }
        item { OutlinedTextField(d.tags, { model.changeDraft(d.copy(tags = it)) }, Modifier.fillMaxWidth(), label = S.ownTagsLabel) }
        item { OutlinedTextField(d.note, { model.changeDraft(d.copy(note = it)) }, Modifier.fillMaxWidth(), label = S.noteLabel) }
        item { OutlinedTextField(d.source, { model.changeDraft(d.copy(source = it)) }, Modifier.fillMaxWidth(), label = S.sourceLabel) }
        item(content = S.nameHintItem)
    }
    // getOrNull gives null at the append position, so the dialog starts blank. Confirming writes
    // through putAt and closes the dialog; dismissing only closes it.
    ingredientIndex.value?.let { i -> IngredientDialog(d.ingredients.getOrNull(i), { x -> model.changeDraft(d.copy(ingredients = d.ingredients.putAt(i, x))); ingredientIndex.value = null }) { ingredientIndex.value = null } }
    // orEmpty turns the append position into an empty starting text.
    stepIndex.value?.let { i -> StepDialog(d.steps.getOrNull(i).orEmpty(), { s -> model.changeDraft(d.copy(steps = d.steps.putAt(i, s))); stepIndex.value = null }) { stepIndex.value = null } }
}

/**
 * Replaces the item at i, or appends x when i is the list's size.
 */
private fun <T> List<T>.putAt(i: Int, x: T) = if (i < size) mapIndexed { j, old -> if (j == i) x else old } else this + x

/**
 * The fields are remembered once per appearance, so start only seeds them; a later change to start
 * while the dialog is open is not picked up.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun IngredientDialog(start: Ingredient?, onDone: (Ingredient) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf(start?.name.orEmpty()) }
    var amount by remember { mutableStateOf(start?.amount.orEmpty()) }
    var unit by remember { mutableStateOf(start?.unit ?: "г") }
    AlertDialog(onDismissRequest = onDismiss, title = S.ingredientLabel, text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(name, { name = it }, label = S.ingredientNameLabel, singleLine = true)
        // Choosing "по вкусу" disables the amount field, and confirming then saves an empty
        // amount. Typed text survives in state if another unit is picked again.
        OutlinedTextField(amount, { amount = it }, label = S.quantityLabel, singleLine = true, enabled = unit != "по вкусу")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { units.forEach { u -> FilterChip(unit == u, { unit = u }, { Text(u) }) } }
    } }, confirmButton = { TextButton(onClick = { onDone(Ingredient(name.trim(), if (unit == "по вкусу") "" else amount.trim(), unit)) }, enabled = name.isNotBlank(), content = S.addIngredientTextButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.cancelIngredientTextButton) })
}

@Composable
private fun StepDialog(start: String, onDone: (String) -> Unit, onDismiss: () -> Unit) {
    // text is seeded from start once per appearance.
    var text by remember { mutableStateOf(start) }
    // Confirm is disabled for blank text and saves the text trimmed.
    AlertDialog(onDismissRequest = onDismiss, title = S.stepLabel, text = { OutlinedTextField(text, { text = it }, label = S.actionLabel) },
        confirmButton = { TextButton(onClick = { onDone(text.trim()) }, enabled = text.isNotBlank(), content = S.saveStepTextButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.cancelStepTextButton) })
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MenuTab(model: RecipeViewModel, toMenu: MutableState<Recipe?>) {
    val choose = remember { mutableStateOf(false) }
    val enabled = !model.busy && model.error == null
    // The chosen day is the week's start plus an offset from 0 to 6. Meals match when their stored
    // date string equals date.toString().
    val date = model.week.plusDays(model.day.toLong())
    // Only the chosen day's meals are shown, ordered by MealListSortBySlot.
    val meals = model.library.meals.filter { it.date == date.toString() }.sortedWith(MealListSortBySlot())
    Screen {
        item { Row(verticalAlignment = Alignment.CenterVertically) {
            // Moving by seven days keeps the day offset, so the same weekday stays selected in the
            // new week.
            IconButton(onClick = { model.week = model.week.minusDays(7) }, content = S.previousWeekIcon)
            Text("${dateText(model.week)} — ${dateText(model.week.plusDays(6))}", Modifier.weight(1f), textAlign = TextAlign.Center)
            IconButton(onClick = { model.week = model.week.plusDays(7) }, content = S.nextWeekIcon)
        } }
        // Chip labels use Russian short weekday names followed by the day of the month.
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { (0..6).forEach { d -> FilterChip(model.day == d, { model.day = d }, { Text(model.week.plusDays(d.toLong()).format(DateTimeFormatter.ofPattern("EE d", Locale("ru")))) }) } } }
        items(meals.size, contentType = MealListContentType(MealListKeyNull, meals)) { with(MealListItemContent(meals, model)) { Content(it) } }
        if (meals.isEmpty()) item(content = S.emptyDayItem)
        item { Button(onClick = { choose.value = true }, enabled = enabled, content = S.addDishButton) }
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The whole week shown, not just the chosen day, is handed to replaceShopping.
            OutlinedButton(onClick = { model.replaceShopping(model.week) }, enabled = enabled) { Text("Покупки на неделю") }
            OutlinedButton(onClick = { model.export("menu-pdf") }, enabled = enabled) { Text("Меню PDF") }
        } }
    }
    if (choose.value) {
        // The chooser lists all recipes by title order; picking one sets toMenu, which RecipeApp
        // turns into AddMealDialog.
        val sorted = model.library.recipes.sortedWith(RecipeListSortByTitle())
        AlertDialog(onDismissRequest = { choose.value = false }, title = S.chooseRecipeLabel, text = { LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(sorted.size, contentType = RecipeListContentType(RecipeListKeyNull, sorted)) { with(RecipeListItemContent(sorted, { toMenu.value = it }, choose)) { Content(it) } }
        } }, confirmButton = { TextButton(onClick = { choose.value = false }, content = S.closeTextButton) })
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AddMealDialog(model: RecipeViewModel, r: Recipe, onDismiss: () -> Unit) {
    // slot starts at index 1 of slots, and portions start at the recipe's own count.
    var slot by remember { mutableIntStateOf(1) }
    var portions by remember { mutableIntStateOf(r.portions) }
    // This date is computed the same way as MenuTab's selected day, so the meal lands on the day
    // chosen there.
    val date = model.week.plusDays(model.day.toLong())
    AlertDialog(onDismissRequest = onDismiss, title = { Text("${r.title} — ${dateText(date)}") }, text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { slots.forEachIndexed { i, s -> FilterChip(slot == i, { slot = i }, { Text(s) }) } }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Порции: $portions")
            OutlinedButton(onClick = { portions -= 1 }, enabled = portions > 1, content = S.minusText)
            OutlinedButton(onClick = { portions += 1 }, enabled = portions < 100, content = S.plusText)
        }
    } }, confirmButton = { TextButton(onClick = { model.addMeal(r, date, slot, portions); onDismiss() }, enabled = !model.busy, content = S.addMealTextButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.cancelMealTextButton) })
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ShopTab(model: RecipeViewModel) {
    val adding = remember { mutableStateOf(false) }
    val enabled = !model.busy && model.error == null
    Screen {
        if (model.library.shopSource.isNotBlank()) item { Text(model.library.shopSource, style = MaterialTheme.typography.titleMedium) }
        // Items are keyed by id so a row's checkbox state stays with its item when others are
        // removed.
        items(model.library.shopping, key = { it.id }) { s -> Panel { Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(s.done, { model.checkShop(s) }, enabled = enabled)
            // Items with "по вкусу" show only that label and no amount.
            Column(Modifier.weight(1f)) { Text(s.name); Text(if (s.unit == "по вкусу") "по вкусу" else "${s.amount} ${s.unit}", style = MaterialTheme.typography.bodySmall) }
            TextButton(onClick = { model.removeShop(s) }, enabled = enabled) { Text("Убрать") }
        } } }
        if (model.library.shopping.isEmpty()) item(content = S.addProductsItem)
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { adding.value = true }, enabled = enabled) { Text("Добавить продукт") }
            OutlinedButton(onClick = model::clearShop, enabled = enabled) { Text("Очистить") }
            OutlinedButton(onClick = { model.export("shop-pdf") }, enabled = enabled, content = S.shoppingPdfOutlinedButton)
            OutlinedButton(onClick = { model.export("shop-txt") }, enabled = enabled, content = S.shoppingTxtOutlinedButton)
        } }
    }
    // This is the same dialog the editor uses, opened with no starting ingredient; its result goes
    // to addShopping.
    if (adding.value) IngredientDialog(null, { model.addShopping(it); adding.value = false }) { adding.value = false }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BookTab(model: RecipeViewModel, onSave: (Output) -> Unit, onShare: (Output) -> Unit, onView: (Output) -> Unit, onImport: () -> Unit, deleteOutput: MutableState<Output?>) {
    var about by remember { mutableStateOf(false) }
    val outputs = model.outputs
    val enabled = !model.busy && model.error == null
    Screen {
        // Each chip's position is the stored theme value that RecipeApp maps to light, dark or
        // system.
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { listOf("Как в системе", "Светлая", "Тёмная").forEachIndexed { i, t -> FilterChip(model.library.theme == i, { model.theme(i) }, { Text(t) }) } } }
        // The recovery export appears only during an error and waits only for busy, while the
        // other exports are disabled.
        if (model.error != null) item { Button(onClick = { model.export("recovery") }, enabled = !model.busy) { Text("Файл восстановления") } }
        item { FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { model.export("backup") }, enabled = enabled, content = S.copyBookButton)
            OutlinedButton(onClick = onImport, enabled = enabled) { Text("Импорт копии") }
        } }
        item(content = S.copyInfoItem)
        // Files are keyed by path, so two outputs sharing a path would clash as duplicate keys.
        items(outputs.size, key = FilesItemsKey({ it.file.path }, outputs), contentType = FilesItemsContentType(FilesItemsContentTypeDefault, outputs), itemContent = FilesItemContent(outputs, model, onSave, onShare, onView, deleteOutput))
        item(content = S.bookInfoItem)
        item(content = S.menuPortionsItem)
        item(content = S.startRecipesItem)
        item(content = S.supportItem)
        item { TextButton(onClick = { about = true }, content = S.aboutTextButton) }
    }
    if (about) {
        val context = LocalContext.current
        // The licence text is read from the raw resource once per appearance of the dialog, on the
        // composition thread.
        val licence = remember { context.resources.openRawResource(R.raw.apache_license).bufferedReader().use { it.readText() } }
        AlertDialog(onDismissRequest = { about = false }, title = { Text("Рецепты рядом ${BuildConfig.VERSION_NAME}") },
            text = { Text(licence, Modifier.verticalScroll(rememberScrollState()), style = MaterialTheme.typography.bodySmall) },
            confirmButton = { TextButton(onClick = { about = false }) { Text("Закрыть") } })
    }
}
