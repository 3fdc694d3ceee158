/*
 * Exercises the recipe list, reader, cooking mode and editor on MainActivity without ScreenTest's
 * tall window, so each lookup first scrolls the screen's single lazy list to the wanted node.
 * FreshModels runs before the activity rule, so every test starts from its own starter book. The
 * helpers fall into three groups: lookups that scroll first (at, see, tap, type), direct taps on
 * nodes outside the list (press), and presence checks that never fail (has, inList). listed
 * checks, in starter order, which of the four starter titles can be reached, so it covers both
 * filtering and order.
 */
package store.tastyplay.recipedesk

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecipeScreenTest {
    @get:Rule(order = 0) val fresh = FreshModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val book = listOf("Овсяная каша", "Томатный суп", "Гречка с грибами", "Салат из огурцов")

    /**
     * Counts matching nodes without asserting, so it can also test for absence.
     */
    private fun has(t: String, sub: Boolean = false) = rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().isNotEmpty()
    private fun wait(t: String) = rule.waitUntil(10_000) { has(t) }
    // every screen is one LazyColumn: scroll it to the node first
    private fun at(m: SemanticsMatcher) = rule.onNode(hasScrollAction()).performScrollToNode(m).let { rule.onNode(m) }
    private fun see(t: String) = at(hasText(t))
    /**
     * Scrolling throws when no node matches, and that throw becomes false here.
     */
    private fun inList(t: String) = runCatching { see(t) }.isSuccess
    private fun tap(t: String) = see(t).performClick()
    private fun press(t: String) = rule.onNodeWithText(t).performClick()
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Compares the starter titles that can be reached against the expected ones in book order.
     * Matching is by substring, so a favourite with its star prefix still counts; called with no
     * titles, it asserts that none is shown.
     */
    private fun listed(vararg t: String) = assertEquals(t.toList(), book.filter { runCatching { at(hasText(it, true)) }.isSuccess })
    /**
     * With dlg the field is looked up only inside a dialog, where the list's scroll action does
     * not reach.
     */
    private fun type(l: String, s: String, dlg: Boolean = false) = (hasText(l) and hasSetTextAction()).let { if (dlg) rule.onNode(it and hasAnyAncestor(isDialog())) else at(it) }.performTextInput(s)
    private fun search() = at(hasSetTextAction())

    /**
     * The favourites filter text shows only once the screen has loaded.
     */
    @Before fun load() = wait("Избранное")

    @Test fun startListsStarterBook() {
        listed(*book.toTypedArray())
        assertFalse(inList("Здесь пока пусто. Добавьте рецепт или измените поиск."))
    }

    @Test fun findNarrowsBySearchCategoryAndFavourites() {
        // Upper-case ЛУК still finds the soup and the buckwheat, so the search ignores case; the
        // category chosen next stays applied when the search is cleared.
        search().performTextInput("ЛУК")
        listed(book[1], book[2])
        tap("Основное"); listed(book[2])
        search().performTextClearance(); listed(book[2])
        tap("Все"); search().performTextInput("свежее"); listed(book[3])
        search().performTextClearance(); listed(*book.toTypedArray())
        tap("Избранное"); listed()
        see("Здесь пока пусто. Добавьте рецепт или измените поиск.")
    }

    @Test fun readScalesPortionsAndFavourites() {
        tap(book[0]); see("• Овсяные хлопья — 100 г")
        tap("+"); see("• Овсяные хлопья — 150 г"); see("• Молоко — 0.75 л"); see("• Соль — по вкусу")
        tap("−"); tap("−"); see("• Овсяные хлопья — 50 г")
        // At 50 g the portion count is at its lowest, so − is disabled.
        see("−").assertIsNotEnabled()
        tap("☆"); wait("★"); back()
        tap("Избранное"); listed(book[0])
        tap("★ " + book[0]); see("• Овсяные хлопья — 100 г")
    }

    @Test fun cookWalksStepsAndEnds() {
        tap(book[3]); tap("Готовить")
        see("Шаг 1 из 2"); see("Нарежьте огурцы тонкими кружками.")
        see("Назад").assertIsNotEnabled()
        tap("Дальше"); see("Шаг 2 из 2"); see("Заправьте сметаной, посолите и посыпьте укропом.")
        // Recreating the activity keeps the current step, while stopping and resuming it leaves
        // cooking mode.
        rule.activityRule.scenario.recreate(); see("Шаг 2 из 2")
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        assertFalse(has("Шаг ", true)); tap("Готовить"); tap("Дальше")
        tap("Назад"); see("Шаг 1 из 2")
        tap("Дальше"); tap("Дальше")
        assertFalse(has("Шаг ", true)); see("Готовить")
        tap("Готовить"); see("Шаг 1 из 2")
        back(); assertFalse(has("Шаг ", true)); see(book[3]); see("Готовить")
        back(); listed(*book.toTypedArray())
        // Cooking mode keeps the screen on, and leaving it through the Меню tab clears the flag.
        tap(book[3]); tap("Готовить"); rule.waitForIdle(); assertTrue(screenOn()); press("Меню"); rule.waitForIdle(); assertFalse(screenOn())
        back(); listed(*book.toTypedArray())
    }

    /**
     * True while the window carries FLAG_KEEP_SCREEN_ON.
     */
    private fun screenOn() = rule.activity.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test fun writeSavesOnlyValidDraftAndBackDiscards() {
        at(hasText("Свой рецепт", true)).performClick(); tap("Добавить ингредиент")
        rule.onNodeWithText("Добавить").assertIsNotEnabled()
        type("Название", "Чай", true); type("Количество", "5", true); press("Добавить")
        tap("Добавить шаг"); type("Что сделать", "Заварить", true); press("Сохранить шаг")
        see("Чай"); see("5 г"); see("1. Заварить")
        // This first save has no title, so it is refused with a dialog and the editor stays open
        // with its ingredient and step.
        press("Сохранить"); wait("Понятно"); press("Понятно")
        see("Добавить шаг"); assertFalse(has("Рецепт сохранён"))
        type("Название", "Чай с мятой"); press("Сохранить")
        wait("Рецепт сохранён"); press("Понятно"); assertFalse(has("Понятно"))
        see("• Чай — 5 г"); see("1. Заварить")
        back(); see("Чай с мятой")
        // Going back from a new recipe that has only a title discards it without any save prompt.
        at(hasText("Свой рецепт", true)).performClick(); type("Название", "Черновик"); back()
        see("Избранное"); assertFalse(has("Черновик", true) || has("Сохранить"))
        listed(*book.toTypedArray()); see("Чай с мятой")
    }
}
