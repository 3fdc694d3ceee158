/*
 * Renders one row of the editor's step list in the same way the ingredient item renders
 * ingredients. The lazy list calls invoke once per step position, and the composer's change
 * records decide whether the body can be skipped. Otherwise the step position is read from items,
 * and EditorStepPanel is wrapped for Panel. stepIndex is shared with Editor, which shows
 * StepDialog whenever that state holds a position.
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

// Item content of the step list: each step index is shown in a Panel.
internal class EditorStepItem(
    private val items: List<Any?>,
    private val recipe: Recipe,
    private val stepIndex: MutableState<Int?>,
    private val enabled: Boolean,
    private val model: RecipeViewModel,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * Editor passes changed as 0, so the two checks below always fall back to asking the composer.
     */
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (composer.changed(scope)).let { if (it) 4 else 2 }
        }
        // The index is compared by value, so a row reused at a new position records a change and
        // recomposes.
        if (changed and 48 == 0) dirty = dirty or (composer.changed(index)).let { if (it) 32 else 16 }
        // Same skip rule as the ingredient list: 146 means scope and index are unchanged. A
        // changed index gives 130 and the body runs.
        if (dirty and 147 != 146 || !composer.skipping) {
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
            // These fixed group and lambda keys keep each step Panel's slot identity across
            // recompositions.
            composer.startReplaceGroup(1339567595)
            sourceInformation(composer, "C*201@17588L615,201@17583L620:RecipeUi.kt#w0l4z")
            // EditorStepPanel takes the position before the recipe, the reverse of
            // EditorIngredientPanel; keep that order if either signature changes.
            Panel(composableLambda(composer, 460363701, true, EditorStepPanel(i, recipe, stepIndex, enabled, model)), composer, 6)
            // This closes the replace group opened above and must pair with it on every run.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
