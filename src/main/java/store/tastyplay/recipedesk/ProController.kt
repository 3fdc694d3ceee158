/*
 * Ties the PRO offer to one activity's lifecycle. Construction registers the controller as an
 * observer; every resume bumps ProUi.revision so composables reading it redraw, and destroy hands
 * the activity to ProUi.release. show builds a dialog from build-config text and offers a buy
 * button only when COMMERCE_READY is set. buy opens the payment page with the product as a query
 * parameter.
 */
package store.tastyplay.recipedesk

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Shows the PRO offer; the purchase itself happens on the payment page at COMMERCE_URL.
 */
class ProController(private val activity: ComponentActivity) : DefaultLifecycleObserver {
    /**
     * LifecycleRegistry brings a late observer up to the current state, so onResume can fire at
     * once if the activity is already resumed.
     */
    init { activity.lifecycle.addObserver(this) }

    // The purchase may have changed while the activity was in the background.
    override fun onResume(owner: LifecycleOwner) { ProUi.revision += 1 }

    override fun onDestroy(owner: LifecycleOwner) { ProUi.release(activity) }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(BuildConfig.PRO_NAME)
            .setMessage("${BuildConfig.PRO_VALUE_LONG}\n\nРазовая покупка: ${BuildConfig.PRO_PRICE_RUB} ₽")
            .apply { if (BuildConfig.COMMERCE_READY) setPositiveButton("Купить") { _, _ -> buy() } }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    private fun buy() {
        try {
            // appendQueryParameter percent-encodes PRO_PRODUCT and keeps any query already in
            // COMMERCE_URL.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.COMMERCE_URL).buildUpon().appendQueryParameter("product", BuildConfig.PRO_PRODUCT).build()))
        } catch (e: Exception) {
            // Any failure to start the page, such as no app handling the link, ends in this toast
            // rather than a crash.
            Toast.makeText(activity, "Нет браузера для открытия страницы оплаты", Toast.LENGTH_LONG).show()
        }
    }
}
