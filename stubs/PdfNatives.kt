/*
 * Shadows PdfDocument's native calls with a fixed document handle, a raster canvas for each page,
 * and header-only writes.
 */
package store.tastyplay.recipedesk

import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas

/**
 * Stand-in for the host: Robolectric has no PdfDocument natives (the document stays "closed"), so
 * these three calls let RecipeFiles.pdf run; pages draw on a plain raster and the file gets a PDF
 * header only. Registered for every test in robolectric.properties.
 */
@Implements(PdfDocument::class)
class PdfNatives {
    @Implementation fun nativeCreateDocument() = 1L
    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4\n".toByteArray())
    companion object { @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int) =
        ShadowLegacyCanvas::class.java.getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType).run { isAccessible = true; invoke(null, 0L) as Long } }
}
