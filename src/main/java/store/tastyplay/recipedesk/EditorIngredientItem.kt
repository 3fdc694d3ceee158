/*
 * Renders one row of the editor's ingredient list as the lazy list's item function, calling the
 * Compose runtime directly. invoke asks the composer whether scope or index changed and skips when
 * neither did. Otherwise it reads the ingredient position from items and wraps
 * EditorIngredientPanel in a composable lambda for Panel. The recipe, enabled flag, model and
 * ingredientIndex state are captured at construction and passed on unchanged. Editor watches
 * ingredientIndex to decide when to show IngredientDialog.
 */
package store.tastyplay.recipedesk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Item content of the ingredient list: each ingredient index is shown in a Panel.
internal class EditorIngredientItem(
    private val items: List<Any?>,
    private val recipe: Recipe,
    private val ingredientIndex: MutableState<Int?>,
    private val enabled: Boolean,
    private val model: RecipeViewModel,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * changed carries the caller's knowledge of the arguments. Editor always passes 0, so each
     * call asks the composer about both scope and index.
     */
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Scope bits (6) are zero when the caller has no info, so the composer decides: 4 changed,
        // 2 same.
        if (changed and 6 == 0) {
            dirty = dirty or (composer.changed(scope)).let { if (it) 4 else 2 }
        }
        // Index uses bits 48 the same way: 32 changed, 16 same.
        if (changed and 48 == 0) dirty = dirty or (composer.changed(index)).let { if (it) 32 else 16 }
        // The body is skipped only if the masked value is 146: scope same (2), index same (16),
        // bit 128 set, bit 0 clear. A changed index sets 32 instead of 16, giving 130, so the body
        // runs.
        if (dirty and 147 != 146 || !composer.skipping) {
            // Trace events are emitted only while a trace is being recorded, and each start is
            // matched by the end below.
            if (isTraceInProgress())
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )

            // Every item must be a Number, or this throws ClassCastException. toInt drops any
            // fraction.
            val i = (items[index] as Number).toInt()
            // These fixed group and lambda keys keep the Panel's slot identity across
            // recompositions. Changing them discards remembered state.
            composer.startReplaceGroup(173337803)
            sourceInformation(composer, "C*195@17056L318,195@17051L323:RecipeUi.kt#w0l4z")
            // With tracking on, composableLambda keeps one lambda object at this key and swaps in
            // the new EditorIngredientPanel block on each run. Panel therefore gets a steady
            // content argument while the captured recipe and position still update.
            Panel(composableLambda(composer, -799372674, true, EditorIngredientPanel(recipe, i, ingredientIndex, enabled, model)), composer, 6)
            // This closes the group opened above; start and end must pair on every run, or the
            // composer's group nesting breaks.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
