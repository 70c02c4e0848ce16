/*
 * Checks the payments screen end to end in Robolectric: it seeds the Room database through the
 * DAO, composes PaymentsContent with the activity's own view model, then drives the UI and asserts
 * on the rendered text, on SettingsManager and on stored rows. The three tests cover totals,
 * labels and settings; activation confirmed once the notification listener connects; and the Excel
 * export with its share chooser. Each test relies on the statics rule running before the activity
 * is launched.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.yapecapture.MainActivity
import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.data.PaymentEventEntity
import com.example.yapecapture.eventually
import com.example.yapecapture.freshAppStatics
import com.example.yapecapture.payment
import com.example.yapecapture.service.YapeNotificationListenerService
import com.example.yapecapture.util.SettingsManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The content behind the activation check, composed with the activity's own view model. */
@RunWith(RobolectricTestRunner::class)
class PaymentsContentTest {
    /**
     * With order 0 this rule is the outer one, so its setup runs before the compose rule starts
     * MainActivity.
     */
    @get:Rule(order = 0)
    val statics = freshAppStatics()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, not stored values, so each access reads the current activity and builds
     * its own SettingsManager or DAO handle.
     */
    private val viewModel get() = rule.activity.getViewModel()
    private val settings get() = SettingsManager(rule.activity)
    private val dao get() = AppDatabase.getInstance(rule.activity).paymentDao()
    /**
     * Captured once per test instance, so every timestamp in one test is relative to the same
     * instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * The inserts block until they finish, so the rows are stored before the content is composed.
     */
    private fun show(vararg payments: PaymentEventEntity) {
        runBlocking { payments.forEach { dao.insert(it) } }
        // Replaces the activity's content with PaymentsContent directly, so the activation check
        // in front of it is not part of these tests.
        rule.runOnUiThread { rule.activity.setContent { PaymentsContent(viewModel) } }
    }

    /**
     * Polls for up to 5 seconds until some node's text equals the given string.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls first because the target may sit below the visible part of the scrolling screen.
     */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()

    @Test
    fun totalsRowsLabelsAndSettings() {
        // 12.5 + 7.5 gives S/ 20.00 from 2 payments, and with one millisecond between them both
        // fall in the same day, week and month.
        show(payment(12.5, "Ana", now), payment(7.5, "Luis", now - 1))
        waitFor("Hoy: S/ 20.00 (2 pagos)")
        rule.onNodeWithText("Semana: S/ 20.00").assertExists()
        rule.onNodeWithText("Mes: S/ 20.00").assertExists()
        rule.onNodeWithText("Licencia: 0 días restantes").assertExists()
        rule.onNodeWithText("Captura: INACTIVA").assertExists()

        rule.onNodeWithText("Nueva etiqueta").performScrollTo().performTextInput("Comida")
        rule.onNodeWithText("Agregar").tap()
        assertEquals(setOf("Comida"), settings.customLabels)

        rule.onNodeWithText("S/ 12.50 - Ana").tap()
        // The label exists both as a selectable default-label option and as a plain button; the
        // non-selectable one assigns it to the tapped payment.
        rule.onNode(hasText("Comida") and !isSelectable()).tap()
        // The label is written to the database asynchronously, so the test polls the stored row
        // rather than asserting at once.
        rule.waitUntil(5_000) { runBlocking { dao.getAllPayments() }.first { it.payerName == "Ana" }.label == "Comida" }
        waitFor("2026-12-16 10:00:00  Comida")

        // Selecting the selectable option makes the label the default for automatic labelling.
        rule.onNode(hasText("Comida") and isSelectable()).tap()
        assertEquals("Comida", settings.defaultAutoLabel)
        // Removing the label also clears the default that pointed at it.
        rule.onNodeWithText("Quitar Comida").tap()
        assertEquals(emptySet<String>(), settings.customLabels)
        assertNull(settings.defaultAutoLabel)

        rule.onNodeWithText("Etiquetar automáticamente").tap()
        rule.onNodeWithText("Solo el primer nombre").tap()
        rule.onNodeWithText("Subir el volumen al hablar").tap()
        // The volume slider is the node that accepts SetProgress; setting 40f is read back as a
        // target volume of 40.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        assertTrue(settings.autoLabelEnabled && settings.onlyFirstName && settings.useVolumeBoost)
        assertEquals(40, settings.targetVolume)
    }

    @Test
    fun pendingActivationConfirmedOnceCaptureRuns() {
        // Expiry is 10 days plus one minute ahead, which the license line later shows as 10 days
        // remaining.
        settings.activationExpiry = now + 10 * 24 * 3600_000L + 60_000L
        settings.pendingActivationDeadline = now + 120_000L
        show()
        // Idling the main looper for a second lets queued work run so the pending notice can
        // render.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNodeWithText("Activación pendiente", substring = true).assertExists()
        assertFalse(settings.isFullyActivated)

        // Connecting the notification listener is what moves the pending activation to fully
        // activated.
        val listener = Robolectric.buildService(YapeNotificationListenerService::class.java).create()
        listener.get().onListenerConnected()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        listener.destroy()
        assertTrue(settings.isFullyActivated && settings.isActivated)
        waitFor("Licencia: 10 días restantes")
    }

    @Test
    fun exportWritesWorkbookAndShares() {
        show(payment(12.5, "Ana", now, "Comida"), payment(7.5, "Luis", now - 1))
        var exported: Uri? = null
        viewModel.exportAndShare { exported = it }
        val uri = eventually { exported }
        assertEquals("com.example.yapecapture.fileprovider", uri.authority)
        val sheet = rule.activity.contentResolver.openInputStream(uri)!!.use { XSSFWorkbook(it) }.getSheetAt(0)
        assertEquals(
            listOf("Registro", "Monto (S/)", "Nombre", "Fecha", "Hora", "Categoria", "Notificacion"),
            sheet.getRow(0).map { it.stringCellValue },
        )
        // One header row plus the two seeded payments gives 3 rows.
        assertEquals(3, sheet.physicalNumberOfRows)
        // drop(1) skips the Registro column; the numeric cell 12.5 prints as "12.5".
        assertEquals(
            listOf("12.5", "Ana", "2026-12-16", "10:00:00", "Comida", "Ana te envió un pago por S/ 12.5"),
            sheet.getRow(1).drop(1).map { it.toString() },
        )

        rule.onNodeWithText("Exportar a Excel").tap()
        val activity = shadowOf(rule.activity)
        // Drains started activities until the chooser shows up, skipping any other intents started
        // earlier.
        val chooser = eventually {
            generateSequence { activity.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
        }
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(XLSX_MIME, send.type)
        assertEquals("com.example.yapecapture.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        // Without this flag the app picked from the chooser could not open the FileProvider URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
