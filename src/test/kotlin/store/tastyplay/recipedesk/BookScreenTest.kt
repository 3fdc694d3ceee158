/*
 * Drives the book, menu, shopping, export, editor and import screens end to end through
 * ScreenTest's helpers. It checks both what is shown and what the shared RecipeViewModel then
 * holds or has written. Most steps tap by visible text and then close the model's message dialog
 * with ok, because saves and file work finish asynchronously on the main looper. Some setup calls
 * the model directly on the UI thread, which skips screens that other tests already cover.
 */
package store.tastyplay.recipedesk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.*
import java.io.File
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class BookScreenTest : ScreenTest() {
    @Test fun menuAddsDishToChosenDayAndRemovesIt() {
        // The day after the current one, wrapped into 0..6, so the meal goes to a day other than
        // the one shown at start; its tab label is the Russian short weekday plus the day of the
        // month.
        tap("Меню"); val m = model; val d = (m.day + 1) % 7; val date = m.week.plusDays(d.toLong())
        tap(date.format(DateTimeFormatter.ofPattern("EE d", Locale("ru"))))
        tap("Добавить блюдо"); wait("Выберите рецепт"); tap("Томатный суп")
        // One tap on + gives the 5 portions checked below.
        wait("Томатный суп — ${dateText(date)}"); tap("Ужин"); tap("+"); tap("Добавить"); ok("Добавлено в меню")
        wait("5 порц."); assertEquals(1, count("Ужин")); assertEquals(1, count("Томатный суп"))
        tap("Убрать"); wait("На этот день блюда ещё не выбраны.")
        assertTrue(m.library.meals.isEmpty())
    }

    @Test fun shoppingFromWeekPlusHandAddedProduct() {
        val m = model; val r = m.library.recipes.associateBy { it.title }
        // Buckwheat lands on the week's last day and soup on the day after it, so only buckwheat
        // feeds the week's list: its amounts appear once each and no tomatoes appear.
        rule.runOnUiThread { m.addMeal(r.getValue("Гречка с грибами"), m.week.plusDays(6), 0, 6) }; ok("Добавлено")
        rule.runOnUiThread { m.addMeal(r.getValue("Томатный суп"), m.week.plusDays(7), 0, 4) }; ok("Добавлено")
        tap("Меню"); tap("Покупки на неделю"); ok("Список составлен")
        wait("Из меню: ${dateText(m.week)} — ${dateText(m.week.plusDays(6))}")
        listOf("Гречка", "400 г", "Шампиньоны", "600 г", "2 шт").forEach { assertEquals(it, 1, count(it)) }
        assertEquals(0, count("Томаты", true))
        tap("Добавить продукт"); wait("Ингредиент")
        // The first text field is the ingredient name and the second is the amount; 1,5 typed with
        // a comma is later shown as 1.5 кг, so the comma is read as a decimal point.
        rule.onAllNodes(hasSetTextAction()).run { get(0).performTextInput("Сыр"); get(1).performTextInput("1,5") }
        tap("кг"); tap("Добавить"); wait("1.5 кг")
        // The hand-added item is last in the list, and its checkbox must reach the model's done
        // flag before the box is checked as on.
        rule.onAllNodes(isToggleable()).onLast().performClick()
        until { m.library.shopping.last().done }
        rule.onAllNodes(isToggleable()).onLast().assertIsOn()
        rule.onAllNodesWithText("Убрать").onLast().performClick(); wait("Сыр", 0)
        // Four items remain once the hand-added one is removed.
        assertEquals(4, m.library.shopping.size)
    }

    @Test fun recipeTxtListedAndDeleted() {
        // + raises the porridge to 150 g of oats, and the TXT file must reflect that amount.
        tap("Овсяная каша"); tap("+"); tap("Рецепт TXT"); ok("Файл готов")
        val f = model.outputs.single().file
        assertTrue(f.readText().contains("Овсяные хлопья — 150 г"))
        wait(f.name); tap("Удалить файл"); wait("Удалить файл ${f.name}?"); tap("Удалить"); wait(f.name, 0)
        assertFalse(f.exists())
    }

    @Test fun madeFileIsSavedToChosenPlace() {
        // Save asks for a place, and the answered file must end up with the same bytes as the made
        // one.
        export("Рецепт TXT"); book(); tap("Сохранить")
        val chosen = File(rule.activity.cacheDir, "chosen.txt"); answer(Uri.fromFile(chosen))
        ok("Файл сохранён в выбранную папку")
        assertArrayEquals(model.outputs.single().file.readBytes(), chosen.readBytes())
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun editorPhotoIsReplacedAndPortionsRetyped() {
        // Writes a bitmap of the given size to a cache JPEG and returns its file Uri for answer.
        fun jpeg(w: Int, h: Int) = Uri.fromFile(File(rule.activity.cacheDir, "$w.jpg").apply { outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) } })
        tap("Овсяная каша"); tap("Изменить"); tap("Выбрать фото"); answer(jpeg(3000, 2000))
        wait("Другое фото"); val first = model.draft!!.photo!!
        // The replace button must lie inside the root with a real width, not pushed off the narrow
        // screen by the photo.
        rule.onNodeWithText("Другое фото").fetchSemanticsNode().boundsInRoot.run { assertTrue(left > 0 && width > 0) }
        tap("Другое фото"); answer(jpeg(2000, 3000)); until { model.draft!!.photo != first }
        rule.onNode(hasText("Порции") and hasSetTextAction()).run { performTextClearance(); performTextInput("3") }
        tap("Сохранить"); ok("Рецепт сохранён")
        val saved = model.library.recipes.first { it.title == "Овсяная каша" }
        assertEquals(3, saved.portions)
        // The 2000×3000 replacement is stored scaled to 800×1200, and the first photo file goes
        // away once the recipe is saved.
        BitmapFactory.decodeFile(model.files.photo(saved.photo!!).path).run { assertEquals(800 to 1200, width to height) }
        until { !model.files.photo(first).exists() }
    }

    @Test fun importOfBookCopyAddsCopies() {
        book(); tap("Копия книги с фото", true); ok("Файл готов")
        val f = model.outputs.single().file; val bad = File(f.parentFile, "bad.tmp").apply { writeText("x") }
        // A file that is not a copy of the book is refused with a message and leaves no preview.
        rule.runOnUiThread { model.readImport(Uri.fromFile(bad)) }; ok("Копия не содержит книгу"); assertNull(model.importPreview)
        rule.runOnUiThread { model.readImport(Uri.fromFile(f)) }
        wait("В копии рецептов: 4, фотографий: 0", sub = true); tap("Добавить"); ok("Добавлено копий рецептов: 4")
        tap("Рецепты")
        // Each starter title appears twice, as the original and as its imported copy.
        listOf("Овсяная каша", "Томатный суп", "Гречка с грибами", "Салат из огурцов").forEach { wait(it, 2) }
    }

    @Test fun themeIsSavedAndAboutShowsLicence() {
        // Choosing Тёмная is stored as theme 2.
        book(); tap("Тёмная"); until { model.library.theme == 2 }
        tap("О приложении и лицензии"); wait("Apache License", sub = true)
    }
}
