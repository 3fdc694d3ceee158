/*
 * Checks the paid tier's gates. On a PDF, each of the print-document actions shows a toast and an
 * offer dialog instead of starting any activity. The offer's buy button opens a payment page, and
 * a missing or malformed stored licence keeps ProPurchase inactive. TXT files, by contrast, go
 * straight to the system chooser.
 */
package store.tastyplay.recipedesk

import android.app.AlertDialog
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProTest : ScreenTest() {
    /**
     * The offer is read back as the last AlertDialog that Robolectric recorded.
     */
    private fun offer(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test fun pdfActionsShowOfferTxtSharesDirectly() {
        export("Рецепт PDF"); wait("Открыть"); val a = shadowOf(rule.activity)
        listOf("Сохранить", "Передать", "Открыть").forEachIndexed { i, b ->
            tap(b); rule.waitForIdle()
            // The toast count grows by one per button, so every action shows its own toast.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("Печатные документы — функция PRO", ShadowToast.getTextOfLatestToast())
            val d = offer(); val s = shadowOf(d)
            assertTrue(d.isShowing); assertEquals(BuildConfig.PRO_NAME, s.title)
            assertTrue(s.message.contains(BuildConfig.PRO_VALUE_LONG) && s.message.contains("${BuildConfig.PRO_PRICE_RUB} ₽"))
            d.dismiss(); assertNull(a.nextStartedActivity)
        }
        tap("Рецепты"); export("Рецепт TXT")
        rule.onAllNodesWithText("Передать")[0].performClick(); rule.waitForIdle()
        val i = a.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        // The chooser wraps the actual send intent, whose type must be plain text.
        assertEquals("text/plain", i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
    }

    @Test fun buyOpensPaymentPage() {
        rule.runOnUiThread { ProUi.show(rule.activity) }
        offer().getButton(AlertDialog.BUTTON_POSITIVE).run { assertEquals("Купить", text); performClick() }
        rule.waitForIdle()
        val i = shadowOf(rule.activity).nextStartedActivity
        // The page URL must start with the configured commerce address and carry the product as a
        // query parameter.
        assertEquals(Intent.ACTION_VIEW, i.action); assertTrue(i.dataString!!.startsWith(BuildConfig.COMMERCE_URL))
        assertEquals(BuildConfig.PRO_PRODUCT, i.data!!.getQueryParameter("product"))
    }

    @Test fun proInactiveWithoutValidLicence() {
        val a = rule.activity
        assertFalse(ProPurchase(a).active())
        // Each malformed value is written straight into the pro preferences under licence before a
        // new ProPurchase reads it.
        listOf("AAAA", "not base64 %%").forEach {
            a.getSharedPreferences("pro", 0).edit().putString("licence", it).commit()
            assertFalse(it, ProPurchase(a).active())
        }
    }
}
