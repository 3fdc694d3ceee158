/*
 * Gives the app's content one recomposition point tied to ProUi.revision, which ProController
 * bumps on each resume.
 */
package store.tastyplay.recipedesk

import androidx.compose.runtime.Composable

/**
 * Reading ProUi.revision makes the screen recompose when the purchase may have changed.
 */
@Composable
fun ProShell(content: @Composable () -> Unit) {
    ProUi.revision
    content()
}
