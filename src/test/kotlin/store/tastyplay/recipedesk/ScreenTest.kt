/*
 * Shared base for screen tests: two ordered rules give each test a fresh view model factory and
 * then a MainActivity, and the helpers find text, tap, wait and answer pickers. Waiting always
 * goes through until, which idles Compose and the main looper on each poll, because results of
 * file work arrive there. start holds every test until the last starter recipe is on screen, that
 * is, until the book has loaded.
 */
package store.tastyplay.recipedesk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The factory singleton outlives Robolectric's per-test Application: dropping it gives the model this test's files. */
fun freshModels() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
/**
 * Runs freshModels before the activity rule, so the activity's model is made only after the reset.
 */
class FreshModels : ExternalResource() { override fun before() = freshModels() }

/** Drives MainActivity's screen. The tall window keeps every list item composed; at 360-420dp widths
 *  a text-field AlertDialog never stops relayouting under Robolectric (Compose never idles), at 320dp it settles. */
@Config(qualifiers = "w320dp-h2400dp")
abstract class ScreenTest {
    @get:Rule(order = 0) val fresh = FreshModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Looked up on each use, so it always returns the model of the current activity.
     */
    val model get() = ViewModelProvider(rule.activity)[RecipeViewModel::class.java]
    fun count(t: String, sub: Boolean = false) = rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().size
    /** waitUntil alone does not run the main looper, where IO results land */
    fun until(c: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); c() }
    /**
     * Waits until exactly n nodes match; n = 0 waits for the text to disappear.
     */
    fun wait(t: String, n: Int = 1, sub: Boolean = false) = until { count(t, sub) == n }
    fun tap(t: String, sub: Boolean = false) = rule.onNodeWithText(t, substring = sub).performClick()
    /** waits for the model's message and closes it */
    fun ok(t: String) { wait(t, sub = true); tap("Понятно"); wait("Понятно", 0) }
    /**
     * Opens the porridge recipe, picks an export kind and closes the ready-file message.
     */
    fun export(kind: String) { tap("Овсяная каша"); tap(kind); ok("Файл готов") }
    /** answers the picker the app started last with this place */
    fun answer(uri: Uri) = shadowOf(rule.activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    fun book() = rule.onNodeWithContentDescription("Настройки").performClick()
    @Before fun start() = wait("Салат из огурцов")
}

