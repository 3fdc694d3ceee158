/*
 * Holds one shared instance of each fixed piece of UI content: labels, button captions, icons and
 * informational notes. Each is stored as a composable lambda, so screens can pass the same lambda
 * object into Compose slots instead of building a new one on every recomposition. The receiver
 * type decides where a value fits: RowScope for button bodies, ColumnScope for content handed to
 * Panel, LazyItemScope for entries of a lazy list, and a plain lambda for label, title and icon
 * slots. Several list items wrap Panel around a ColumnScope value from this same object, so those
 * values work in pairs. Nothing here takes parameters or holds mutable state.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Every member is a val assigned once, when the object is first accessed, so each lambda keeps the
 * same identity for the rest of the process and can be compared or remembered by reference.
 */
internal object ComposableSingletonsRecipeUiKt {
    /**
     * The minus caption is a typographic minus character, not the ASCII hyphen, so a text search
     * for a hyphen will not find it. Both this and the plus caption take a RowScope receiver, so
     * they fit only row-based slots such as button content.
     */
    internal val minusText: @Composable RowScope.() -> Unit = { Text("−") }
    internal val plusText: @Composable RowScope.() -> Unit = { Text("+") }
    /**
     * Entries with identical text are named by where they are used. They are separate instances,
     * so editing one leaves its twins unchanged.
     */
    internal val cancelDeleteTextButton: @Composable RowScope.() -> Unit = { Text("Отмена") }
    internal val addIngredientTextButton: @Composable RowScope.() -> Unit = { Text("Добавить") }
    internal val cancelIngredientTextButton: @Composable RowScope.() -> Unit = { Text("Отмена") }
    /**
     * Lambdas with no receiver match slots typed as a plain composable function, such as a text
     * field label or a dialog title, and cannot be passed where a RowScope or ColumnScope body is
     * expected.
     */
    internal val ingredientLabel: @Composable () -> Unit = { Text("Ингредиент") }
    internal val ingredientNameLabel: @Composable () -> Unit = { Text("Название") }
    internal val quantityLabel: @Composable () -> Unit = { Text("Количество") }
    /**
     * Standalone icons pass a content description because no visible text accompanies them. That
     * string is what accessibility services announce for the control.
     */
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack,"Назад") }
    internal val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings,"Настройки") }
    internal val saveDraftTextButton: @Composable RowScope.() -> Unit = { Text("Сохранить") }
    internal val understoodTextButton: @Composable RowScope.() -> Unit = { Text("Понятно") }
    internal val nearbyRecipesTitle: @Composable () -> Unit = { Text("Рецепты рядом") }
    /**
     * The icon's description is null because the Text beside it already names the action. The
     * leading space in the caption is the only gap between icon and words, since nothing in this
     * lambda adds spacing.
     */
    internal val addOwnRecipeButton: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add,contentDescription = null); Text(" Свой рецепт") }
    internal val searchHint: @Composable () -> Unit = { Text("Найти по названию, продукту или тегу") }
    internal val favoritesLabel: @Composable () -> Unit = { Text("Избранное") }
    /**
     * Typed with a ColumnScope receiver so it can be handed to Panel as its body. The matching
     * item below is what a lazy list actually receives.
     */
    internal val emptyStatePanelContent: @Composable ColumnScope.() -> Unit = { Text("Здесь пока пусто. Добавьте рецепт или измените поиск.") }
    /**
     * The item reads emptyStatePanelContent when it runs, not when the object is built, so the
     * order of the two declarations does not affect the result.
     */
    internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = { Panel(emptyStatePanelContent) }
    /**
     * The style is read from MaterialTheme during composition, so the note follows whatever theme
     * encloses the list rather than a fixed size.
     */
    internal val startVariantsItem: @Composable LazyItemScope.() -> Unit = { Text("24 стартовых варианта написаны для этой книги. Время ориентировочное; подстройте рецепт под свои продукты и посуду.",style = MaterialTheme.typography.bodySmall) }
    internal val cookButton: @Composable RowScope.() -> Unit = { Text("Готовить") }
    internal val toMenuOutlinedButton: @Composable RowScope.() -> Unit = { Text("В меню") }
    internal val editRecipeOutlinedButton: @Composable RowScope.() -> Unit = { Text("Изменить") }
    internal val copyOutlinedButton: @Composable RowScope.() -> Unit = { Text("Копия") }
    internal val recipePdfOutlinedButton: @Composable RowScope.() -> Unit = { Text("Рецепт PDF") }
    internal val recipeTxtOutlinedButton: @Composable RowScope.() -> Unit = { Text("Рецепт TXT") }
    internal val portionsItem: @Composable LazyItemScope.() -> Unit = { Text("Порции пересчитывают количества, но не время приготовления. Время и степень готовности уточняйте для своей посуды.",style = MaterialTheme.typography.bodySmall) }
    internal val backOutlinedButton: @Composable RowScope.() -> Unit = { Text("Назад") }
    internal val nextButton: @Composable RowScope.() -> Unit = { Text("Дальше") }
    internal val recipeNameLabel: @Composable () -> Unit = { Text("Название") }
    /**
     * The range appears only in the label text; this lambda does no checking of what the user
     * types.
     */
    internal val timerLabel: @Composable () -> Unit = { Text("Ориентир, минут (0–1440)") }
    internal val editIngredientTextButton: @Composable RowScope.() -> Unit = { Text("Изменить") }
    internal val removeIngredientTextButton: @Composable RowScope.() -> Unit = { Text("Убрать") }
    internal val editStepTextButton: @Composable RowScope.() -> Unit = { Text("Изменить") }
    internal val removeStepTextButton: @Composable RowScope.() -> Unit = { Text("Убрать") }
    /**
     * Move captions for reordering rows in the editor. Like the other shared captions, their text
     * is independent of the edit and remove buttons that show the same words.
     */
    internal val moveUpTextButton: @Composable RowScope.() -> Unit = { Text("Выше") }
    internal val moveDownTextButton: @Composable RowScope.() -> Unit = { Text("Ниже") }
    internal val ownTagsLabel: @Composable () -> Unit = { Text("Свои теги") }
    internal val noteLabel: @Composable () -> Unit = { Text("Заметка") }
    internal val sourceLabel: @Composable () -> Unit = { Text("Источник или своя ссылка (текст)") }
    /**
     * The requirements listed in this hint are only displayed here; this object performs no
     * validation of the recipe.
     */
    internal val nameHintItem: @Composable LazyItemScope.() -> Unit = { Text("Нужно название, хотя бы один ингредиент и один шаг. Все изменения сохраняются кнопкой сверху.",style = MaterialTheme.typography.bodySmall) }
    internal val saveStepTextButton: @Composable RowScope.() -> Unit = { Text("Сохранить шаг") }
    internal val cancelStepTextButton: @Composable RowScope.() -> Unit = { Text("Отмена") }
    internal val stepLabel: @Composable () -> Unit = { Text("Шаг приготовления") }
    internal val actionLabel: @Composable () -> Unit = { Text("Что сделать") }
    /**
     * Previous and next week icons each carry their own description, so the two arrows are
     * announced differently even though they look like mirror images.
     */
    internal val previousWeekIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronLeft,"Предыдущая неделя") }
    internal val nextWeekIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronRight,"Следующая неделя") }
    internal val addDishButton: @Composable RowScope.() -> Unit = { Text("Добавить блюдо") }
    internal val mealRecipeTextButton: @Composable RowScope.() -> Unit = { Text("Рецепт") }
    internal val removeMealTextButton: @Composable RowScope.() -> Unit = { Text("Убрать") }
    /**
     * Body for the empty day Panel. It is used only through emptyDayItem on the next line.
     */
    internal val emptyDayPanelContent: @Composable ColumnScope.() -> Unit = { Text("На этот день блюда ещё не выбраны.") }
    internal val emptyDayItem: @Composable LazyItemScope.() -> Unit = { Panel(emptyDayPanelContent) }
    internal val closeTextButton: @Composable RowScope.() -> Unit = { Text("Закрыть") }
    internal val chooseRecipeLabel: @Composable () -> Unit = { Text("Выберите рецепт") }
    internal val addMealTextButton: @Composable RowScope.() -> Unit = { Text("Добавить") }
    internal val cancelMealTextButton: @Composable RowScope.() -> Unit = { Text("Отмена") }
    /**
     * Body for the empty shopping list Panel. The text points the user to the menu tab as the
     * other way to fill the list.
     */
    internal val addProductsPanelContent: @Composable ColumnScope.() -> Unit = { Text("Добавьте продукты вручную или соберите их из недели во вкладке «Меню».") }
    internal val addProductsItem: @Composable LazyItemScope.() -> Unit = { Panel(addProductsPanelContent) }
    internal val shoppingPdfOutlinedButton: @Composable RowScope.() -> Unit = { Text("Покупки PDF") }
    internal val shoppingTxtOutlinedButton: @Composable RowScope.() -> Unit = { Text("Покупки TXT") }
    /**
     * Same icon-plus-caption pattern as the add-recipe button: a decorative icon with a null
     * description, followed by a caption that starts with a space.
     */
    internal val copyBookButton: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Save,contentDescription = null); Text(" Копия книги с фото") }
    internal val copyInfoItem: @Composable LazyItemScope.() -> Unit = { Text("Копия содержит рецепты, фотографии, меню и покупки без пароля. При импорте добавляются отдельные копии рецептов и фото; ваше меню, покупки и настройки сохраняются. Перед удалением приложения сохраните файл вне книги.",style = MaterialTheme.typography.bodySmall) }
    internal val saveFileOutlinedButton: @Composable RowScope.() -> Unit = { Text("Сохранить") }
    internal val shareOutlinedButton: @Composable RowScope.() -> Unit = { Text("Передать") }
    internal val openTextButton: @Composable RowScope.() -> Unit = { Text("Открыть") }
    internal val deleteFileTextButton: @Composable RowScope.() -> Unit = { Text("Удалить файл") }
    /**
     * Two Text calls inside a ColumnScope stack vertically, so the general paragraph comes first
     * and the smaller limits line sits beneath it. The numbers in that line are display text only.
     */
    internal val bookInfoPanelContent: @Composable ColumnScope.() -> Unit = { Text("Книга работает без сети и аккаунта. Сохранение и передача печатных PDF — разовая покупка PRO через Lava; для покупки и подтверждения доступа нужен интернет. Фото выбирается системным окном. Копия — обычный ZIP, храните её в подходящей папке."); Text("До 200 рецептов; до 30 ингредиентов и 30 шагов в одном. Фото до 512 КБ, всего до 20 МБ. Импорт до 28 МБ.",style = MaterialTheme.typography.bodySmall) }
    internal val bookInfoItem: @Composable LazyItemScope.() -> Unit = { Panel(bookInfoPanelContent) }
    /**
     * The first Text keeps the default style and reads as a heading. The second uses bodySmall for
     * the explanation of how shopping quantities are combined.
     */
    internal val menuPortionsPanelContent: @Composable ColumnScope.() -> Unit = { Text("Меню и порции"); Text("Список покупок суммирует одинаковые названия. Килограммы переводятся в граммы, литры — в миллилитры. Разные ложки и штуки не смешиваются. Время приготовления не масштабируется.",style = MaterialTheme.typography.bodySmall) }
    internal val menuPortionsItem: @Composable LazyItemScope.() -> Unit = { Panel(menuPortionsPanelContent) }
    internal val startRecipesItem: @Composable LazyItemScope.() -> Unit = { Text("24 стартовых рецепта — собственные базовые варианты. Можно создать свои записи, изменить или убрать примеры. Фотографии и рецепты из чужих сайтов не загружаются автоматически.",style = MaterialTheme.typography.bodySmall) }
    /**
     * Shown as plain small text, not as a link or button, so tapping it does nothing.
     */
    internal val supportItem: @Composable LazyItemScope.() -> Unit = { Text("Поддержка: support@mail.example",style = MaterialTheme.typography.bodySmall) }
    /**
     * Caption for the last settings action. It has a RowScope receiver like the other button
     * bodies.
     */
    internal val aboutTextButton: @Composable RowScope.() -> Unit = { Text("О приложении и лицензии") }
}
