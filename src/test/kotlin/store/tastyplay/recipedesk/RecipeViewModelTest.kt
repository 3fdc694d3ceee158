/*
 * Tests RecipeViewModel directly against the app's private files: the saved book JSON, the photos
 * folder and the exports folder. start builds the model through a real MainActivity, while reload
 * makes a second model on the same files to prove what was actually written. Every call that
 * touches disk is followed by settle, which runs the main looper until the model reports loaded
 * and not busy, because results arrive there. Writing must switch off whenever the file on disk
 * stops matching what the model expects, and several tests check that.
 */
package store.tastyplay.recipedesk

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.LocalDate
import java.util.zip.ZipInputStream
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecipeViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The book file the model reads and writes; tests change it behind the model's back.
     */
    private val book = File(app.filesDir, "recipe-library.json")
    /**
     * Folder of recipe photos, listed to check that copies and deletes happened.
     */
    private val photos = File(app.filesDir, "photos")

    /**
     * Clears the cached view model factory, so this test's model uses this test's files.
     */
    @Before fun fresh() = freshModels()

    /**
     * The model comes from the activity's ViewModelProvider, the same way the screen gets it.
     */
    private fun start() = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).setup().get())[RecipeViewModel::class.java].settle()
    /**
     * A new model on the same Application reads the book from disk again rather than from memory.
     */
    private fun reload() = RecipeViewModel(app).settle()
    private fun RecipeViewModel.settle(done: () -> Boolean = { true }): RecipeViewModel {
        // Makes up to 800 rounds of idling the main looper with 10 ms pauses, about 8 s plus
        // idling time, and then fails with a timeout; done adds a further condition, such as a
        // file being gone.
        repeat(800) { shadowOf(Looper.getMainLooper()).idle(); if (loaded && !busy && done()) return this; Thread.sleep(10) }
        throw AssertionError("timeout")
    }
    /**
     * Clears the last message first, so a refusal can be told apart from an older message.
     */
    private fun RecipeViewModel.saveNew(r: Recipe) { message = null; beginNew(); changeDraft(r); saveDraft(); settle() }
    /**
     * Writes an 8×8 JPEG under a fresh uid name straight into the photos folder, saves the recipe
     * through the editor pointing at it, and returns the name.
     */
    private fun RecipeViewModel.withPhoto(r: Recipe): String {
        val name = "${uid()}.jpg"
        files.photo(name).outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        edit(r); changeDraft(draft!!.copy(photo = name)); saveDraft(); settle()
        return name
    }
    private fun soup(title: String = "Блины", steps: List<String> = listOf("Смешать"), ing: List<Ingredient> = listOf(Ingredient("Мука", "100"))) =
        Recipe(title = title, steps = steps, ingredients = ing)
    /**
     * Maps each zip entry name to its bytes as a list, so whole archives compare with equals.
     */
    private fun zip(f: File) = ZipInputStream(f.inputStream()).use { z -> generateSequence { z.nextEntry }.associate { it.name to z.readBytes().toList() } }

    @Test fun firstLoadWritesStarterBookAndReloadReadsSavedOne() {
        val m = start()
        assertNull(m.error)
        assertEquals(listOf("Овсяная каша", "Томатный суп", "Гречка с грибами", "Салат из огурцов"), m.library.recipes.map { it.title })
        // The file on disk decodes to exactly the library in memory.
        assertEquals(m.library, RecipeCodec.decode(book.readText()))
        m.favorite(m.library.recipes[1]); m.settle()
        assertTrue(m.library.recipes[1].favorite)
        assertEquals(m.library, reload().library)
        // a leftover .bak alone is still the saved book, not a reason for the starter
        assertTrue(book.renameTo(File(book.path + ".bak")))
        reload().run { assertNull(error); assertEquals(m.library, library) }
    }

    @Test fun savedDraftSurvivesReloadAndInvalidDraftIsRefused() {
        val m = start()
        val before = m.library; val bytes = book.readBytes()
        // A blank title and an empty step list are each refused: a message is set, the draft is
        // kept as typed, and neither the library nor any byte of the file changes.
        for (bad in listOf(soup(title = "  "), soup(steps = emptyList()))) {
            m.saveNew(bad)
            assertNotNull(m.message); assertEquals(bad, m.draft)
            assertEquals(before, m.library); assertArrayEquals(bytes, book.readBytes())
        }
        val d = soup()
        m.saveNew(d)
        assertNull(m.draft); assertEquals("Рецепт сохранён", m.message)
        assertEquals(before.recipes + d, m.library.recipes)
        assertEquals(m.library, reload().library)
    }

    @Test fun shoppingSumsMealsOfTheWeekOnly() {
        val m = start()
        val oats = m.library.recipes[0]
        // These names differ from the starter's only in case and spacing, and they must merge with
        // the starter's entries.
        m.saveNew(soup(ing = listOf(Ingredient("  МОЛОКО ", "200", "мл"), Ingredient("Овсяные   хлопья", "0.1", "кг"))))
        val milk = m.library.recipes.last()
        val start = LocalDate.of(2030, 3, 4)
        // Meals on the start day and six days later fall inside the week, while those seven days
        // later and one day before must be left out, even though all four are stored.
        for ((r, date, n) in listOf(Triple(oats, start, 4), Triple(milk, start.plusDays(6), 1), Triple(oats, start.plusDays(7), 2), Triple(oats, start.minusDays(1), 2))) {
            m.addMeal(r, date, 1, n); m.settle()
        }
        assertEquals(4, m.library.meals.size)
        m.replaceShopping(start); m.settle()
        // Oats at 4 portions give 200 g and 1 l of milk, as the export test shows. The added
        // recipe at one portion adds 50 g and 100 ml, half of its 0.1 kg and 200 ml, which makes
        // 250 g and 1100 ml. Entries with no number keep an empty amount and the unit text.
        assertEquals(listOf(Triple("Овсяные хлопья", "250", "г"), Triple("Молоко", "1100", "мл"), Triple("Соль", "", "по вкусу"), Triple("Мёд", "2", "ст. л.")),
            m.library.shopping.map { Triple(it.name, it.amount, it.unit) })
        // The source line names the first and last day of the week.
        assertEquals("Из меню: 4 марта — 10 марта", m.library.shopSource)
        assertEquals(m.library, reload().library)
        m.clearShop(); m.settle()
        assertEquals(emptyList<ShopItem>(), m.library.shopping); assertEquals("", m.library.shopSource)
    }

    @Test fun exportMakesEveryKindAndRemoveOutputDeletesIt() {
        val m = start()
        // An amount written with a decimal comma is stored and later written out as 1.5.
        m.addShopping(Ingredient("Сахар", "1,5", "кг")); m.settle()
        m.addMeal(m.library.recipes[1], m.week, 0, 3); m.settle()
        val kinds = listOf("recipe-pdf", "recipe-txt", "shop-pdf", "shop-txt", "menu-pdf", "backup")
        // Each kind starts with a cleared message and must report a ready file; the newest output
        // comes first in outputs.
        val outs = kinds.map { k -> m.message = null; m.export(k, m.library.recipes[0], 4); m.settle(); assertTrue(m.message!!, m.message!!.startsWith("Файл готов")); m.outputs.first() }
        val exports = File(app.filesDir, "exports")
        // backup produces a .recipes file, which is a zip holding only recipe-book.json.
        assertEquals(listOf("pdf", "txt", "pdf", "txt", "pdf", "recipes"), outs.map { it.file.extension })
        assertEquals(outs.map { it.file }.toSet(), m.outputs.map { it.file }.toSet())
        outs.forEach { assertEquals(exports, it.file.parentFile); assertTrue(it.file.length() > 0) }
        outs.filter { it.mime == "application/pdf" }.forEach { assertEquals("%PDF", String(it.file.readBytes().copyOf(4))) }
        val txt = outs[1].file.readText()
        listOf("Овсяная каша", "4 порц.", "Овсяные хлопья — 200 г", "Молоко — 1 л", "Соль — по вкусу", "Мёд — 2 ст. л.").forEach { assertTrue(it, it in txt) }
        assertTrue("[ ] Сахар — 1.5 кг" in outs[3].file.readText())
        assertEquals(setOf("recipe-book.json"), zip(outs[5].file).keys)
        m.removeOutput(outs[0]); m.settle()
        assertFalse(outs[0].file.exists()); assertFalse(outs[0].file in m.outputs.map { it.file })
        // The removal persists: a reloaded model lists only the other five outputs.
        assertEquals(outs.drop(1).map { it.file }.toSet(), reload().outputs.map { it.file }.toSet())
        // Five outputs remain, so 55 extra files bring the folder to 60; the next export is
        // refused and adds no file.
        repeat(55) { File(exports, "x$it.bin").writeText("x") }
        m.message = null; m.export("shop-txt"); m.settle()
        assertTrue(m.message!!.startsWith("Сначала удалите")); assertEquals(60, exports.list()!!.size)
    }

    @Test fun backupImportsAsCopiesWithPhotosAndFailedImportLeavesNoPhotos() {
        val m = start()
        val photo = m.withPhoto(m.library.recipes[2])
        m.export("backup"); m.settle()
        val backup = Uri.fromFile(m.outputs.first().file)
        m.readImport(backup); m.settle()
        assertEquals(m.library.recipes, m.importPreview!!.library.recipes)
        m.applyImport(); m.settle()
        assertNull(m.importPreview)
        val rs = m.library.recipes
        // Importing the whole book adds four copies with new ids and the same titles in the same
        // order.
        assertEquals(8, rs.size); assertEquals(8, rs.map { it.id }.toSet().size)
        assertEquals(rs.take(4).map { it.title }, rs.drop(4).map { it.title })
        // The copy of recipe 2 sits at index 4 + 2, and its photo is a new file with the same
        // bytes; the folder holds exactly these two photos.
        val copied = rs[6].photo!!
        assertNotEquals(photo, copied)
        assertArrayEquals(m.files.photo(photo).readBytes(), m.files.photo(copied).readBytes())
        assertEquals(setOf(photo, copied), photos.list()!!.toSet())
        assertEquals(m.library, reload().library)
        m.readImport(backup); m.settle(); assertNotNull(m.importPreview)
        // cancelImport drops the preview at once, without settle.
        m.cancelImport(); assertNull(m.importPreview)
        m.readImport(backup); m.settle()
        // One trailing space makes the book differ from what the model last wrote, so this import
        // must fail: no photo is copied, recipes stay as they were, an error is set and the
        // preview is kept.
        book.appendText(" ")
        m.applyImport(); m.settle()
        assertEquals(setOf(photo, copied), photos.list()!!.toSet())
        assertEquals(rs, m.library.recipes); assertNotNull(m.error); assertNotNull(m.importPreview)
    }

    @Test fun externallyChangedOrVanishedBookTurnsWritingOff() {
        val m = start()
        val r = m.library.recipes[0]
        // The file still parses but no longer matches what the model wrote, so the next write is
        // refused and writing stays off.
        book.appendText(" ")
        m.favorite(r); m.settle()
        assertTrue(m.message!!.startsWith("Библиотека изменилась")); assertNotNull(m.error)
        assertFalse(m.library.recipes[0].favorite)
        // Once writing is off, writes and backup exports are refused at once with a message and
        // are not queued, so no settle is needed.
        m.favorite(r); assertEquals("Запись отключена; сохраните файл восстановления", m.message)
        m.export("backup"); assertEquals("Сначала сохраните файл восстановления", m.message)
        // A fresh model takes the changed file as its new baseline, and the refused favourite is
        // absent.
        val n = reload()
        assertNull(n.error); assertFalse(n.library.recipes[0].favorite)
        assertTrue(book.delete())
        n.favorite(r); n.settle()
        // A vanished book is reported and is not recreated.
        assertTrue(n.message!!.startsWith("Исходная библиотека исчезла")); assertNotNull(n.error); assertFalse(book.exists())
    }

    @Test fun unreadableBookLoadsEmptyAndRecoveryKeepsOriginalBytes() {
        // A book that cannot be decoded: the model must load an empty Library and leave these
        // bytes untouched.
        val garbage = "{\"schema\": garbage".toByteArray()
        book.writeBytes(garbage)
        photos.mkdirs(); val p = "${uid()}.jpg"; File(photos, p).writeBytes(byteArrayOf(1, 2, 3))
        val m = start()
        assertNotNull(m.error); assertEquals(Library(), m.library)
        m.theme(1); assertEquals("Запись отключена; сохраните файл восстановления", m.message)
        // The recovery export is a zip with the book's original bytes under original-library.json
        // and each photo under photos/, even though the book itself could not be read.
        m.export("recovery"); m.settle()
        val out = m.outputs.first().file
        assertEquals("zip", out.extension)
        assertEquals(mapOf("original-library.json" to garbage.toList(), "photos/$p" to listOf<Byte>(1, 2, 3)), zip(out))
        assertArrayEquals(garbage, book.readBytes())
    }

    @Test fun missingPhotoTurnsWritingOff() {
        val l = RecipeCodec.decode(app.assets.open("starter-book.json").reader().readText())
        // The first recipe points to a photo name that has no file.
        val broken = l.copy(recipes = l.recipes.mapIndexed { i, r -> if (i == 0) r.copy(photo = "${uid()}.jpg") else r })
        book.writeText(RecipeCodec.encode(broken))
        val m = start()
        // The library loads as written, but the missing photo sets an error and turns writing off.
        assertNotNull(m.error); assertEquals(broken, m.library)
        m.favorite(m.library.recipes[1]); assertEquals("Запись отключена; сохраните файл восстановления", m.message)
    }

    @Test fun pickedPhotoIsScaledToJpegAndDroppedWithTheDraft() {
        val m = start()
        val png = File(app.cacheDir, "big.png").apply { outputStream().use { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        m.beginNew(); m.photo(Uri.fromFile(png)); m.settle()
        assertNull(m.message); val stored = m.files.photo(m.draft!!.photo!!)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(stored.path, it) }
        // A 1600×1200 PNG is stored as 1200×900, keeping the 4:3 ratio, and its first two bytes
        // are the JPEG start marker FF D8.
        assertEquals(listOf(1200, 900, 0xFF, 0xD8), listOf(bounds.outWidth, bounds.outHeight) + stored.readBytes().take(2).map { it.toInt() and 0xFF })
        // The stored file must fit in 512 KiB.
        assertTrue(stored.length() <= 512 * 1024)
        // Leaving the unsaved draft deletes its photo file, and settle waits for that.
        m.back(); m.settle { !stored.exists() }
        assertNull(m.draft)
    }

    @Test fun deleteRecipeDropsItsMealsAndPhoto() {
        val m = start()
        val photo = m.withPhoto(m.library.recipes[0])
        val (a, b) = m.library.recipes
        m.addMeal(a, m.week, 0, 2); m.settle(); m.addMeal(b, m.week, 1, 2); m.settle(); m.addMeal(a, m.week.plusDays(1), 2, 1); m.settle()
        // Deleting the first recipe removes its two meals, keeps the other recipe's meal and
        // deletes the photo file.
        m.deleteRecipe(a); m.settle { !m.files.photo(photo).exists() }
        assertFalse(m.library.recipes.any { it.id == a.id }); assertEquals(3, m.library.recipes.size)
        assertEquals(listOf(b.id), m.library.meals.map { it.recipeId })
        assertEquals(m.library, reload().library)
    }
}
