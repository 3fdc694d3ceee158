/*
 * Drives the app's main screen through one JUnit test. start sets up the activity, then pumps the
 * main looper in short slices while polling the window's strings, and stops once they hold still.
 * It then logs the strings and draws the decor view into a PNG. The two texts overloads work as a
 * pair: the first walks the Android view tree to each Compose host, and the second walks that
 * host's semantics tree.
 */
package store.tastyplay.recipedesk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Robolectric as the app's host: starts MainActivity, prints the screen's texts, saves target/launch.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class Launcher {
    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so the decor view exists
        // before polling begins.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // texts keeps the previous poll, and stable counts how many polls in a row have equalled
        // it.
        var texts = emptyList<String>()
        var stable = 0
        // the book loads on Dispatchers.IO: run the main looper until the texts stop changing (at most ~10 s)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            val now = texts(root)
            // An empty poll never counts, and any change resets the count. Example: the first
            // non-empty poll sets stable to 0, and ten more identical polls of about 60 ms each
            // (50 idle plus 10 sleep) reach 10, so the loop ends after roughly 600 ms.
            stable = if (now.isNotEmpty() && now == texts) stable + 1 else 0
            texts = now
            if (stable >= 10) break
        }
        texts.filter { it.isNotBlank() }.forEach { println(it) }
        // The size comes from the layout pass run during setup and looping; Bitmap.createBitmap
        // throws if the width or height is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the JVM's working directory.
        val png = File("target/launch.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $png")
    }

    /**
     * Compose hosts implement ViewRootForTest, so the search switches to semantics there. Other
     * groups are searched child by child in order, and plain views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node's editable text is used instead of its Text list when present. The unmerged tree
     * keeps each node's own strings, and a parent's strings come before its children's.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
            ?: node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty()) +
            node.children.flatMap { texts(it) }
}
