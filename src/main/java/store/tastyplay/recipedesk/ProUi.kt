/*
 * Keeps one ProController per activity and runs actions only when the PRO purchase is active. Call
 * install before show, which does nothing for an activity that has no controller; release removes
 * the entry.
 */
package store.tastyplay.recipedesk

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import java.util.concurrent.ConcurrentHashMap

object ProUi {
    /**
     * Compose state, so composables that read revision recompose when it changes.
     */
    private val revisionState = mutableIntStateOf(0)
    private val controllers = ConcurrentHashMap<ComponentActivity, ProController>()

    var revision: Int
        get() = revisionState.intValue
        set(value) {
            revisionState.intValue = value
        }

    fun install(activity: ComponentActivity) {
        if (!controllers.containsKey(activity)) {
            controllers[activity] = ProController(activity)
        }
    }

    fun release(activity: ComponentActivity) {
        controllers.remove(activity)
    }

    fun show(activity: ComponentActivity) {
        controllers[activity]?.show()
    }

    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        // A new ProPurchase is created on each call; without an active purchase the action is
        // skipped, a toast names the scope and the controller is shown.
        if (ProPurchase(activity).active()) {
            action()
        } else {
            Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
            show(activity)
        }
    }
}
