/*
 * Decides on each call, with no caching, whether PRO is unlocked. It rereads the stored licence
 * and rebuilds the public key every time, so a licence written later counts on the next check.
 */
package store.tastyplay.recipedesk

import android.content.Context
import android.util.Base64
import androidx.activity.ComponentActivity
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * PRO is active only when the licence saved in the app's private preferences is a SHA256withRSA
 * signature of PRO_PRODUCT that verifies against LICENCE_PUBLIC_KEY. Anything else is false.
 */
class ProPurchase(private val activity: ComponentActivity) {
    fun active(): Boolean = try {
        val licence = activity.getSharedPreferences("pro", Context.MODE_PRIVATE).getString("licence", null)
        // The key is decoded even when no licence is stored, and a malformed key lands in the
        // catch as false.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(BuildConfig.LICENCE_PUBLIC_KEY, Base64.DEFAULT)))
        // Signing covers the UTF-8 bytes of PRO_PRODUCT, so renaming the product invalidates every
        // existing licence.
        licence != null && Signature.getInstance("SHA256withRSA").run { initVerify(key); update(BuildConfig.PRO_PRODUCT.toByteArray(Charsets.UTF_8)); verify(Base64.decode(licence, Base64.DEFAULT)) }
    } catch (e: Exception) {
        false
    }
}
