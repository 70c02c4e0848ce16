/*
 * Runs YapeNotificationListenerService through Robolectric's service controller. The first test
 * posts a payment notification and polls until the IO save and the main-thread speech appear. It
 * then checks that a repeat and another app's notification add neither a row nor speech. The
 * second test follows the static running flag through connection, the start and stop actions and
 * destruction. The third checks that YapeTileService shows that flag and sends the matching action
 * when clicked.
 */
package com.example.yapecapture.service

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.service.quicksettings.Tile
import android.speech.tts.TextToSpeech
import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.eventually
import com.example.yapecapture.resetAppStatics
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One controller per test; tearDown destroys it so onDestroy clears the running flag, which
     * would otherwise carry into the next test.
     */
    private val controller = Robolectric.buildService(YapeNotificationListenerService::class.java)

    @Before
    fun setUp() = resetAppStatics()

    @After
    fun tearDown() {
        controller.destroy()
    }

    /**
     * The arguments after the package are the op package, id, tag, uid, pid and score. postTime
     * becomes the event time the service passes on.
     */
    private fun posted(pkg: String, title: String, text: String, postTime: Long) = StatusBarNotification(
        pkg, pkg, 1, null, 0, 0, 0,
        Notification.Builder(app, "test").setContentTitle(title).setContentText(text).build(),
        Process.myUserHandle(), postTime,
    )

    private fun rows() = runBlocking { AppDatabase.getInstance(app).paymentDao().getAllPayments() }

    @Test
    fun paymentNotificationIsStoredOnceAndSpoken() {
        val service = controller.create().get()
        // This is the instance TtsSpeaker made in onCreate; reporting success lets the sentence be
        // spoken instead of held.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val time = 1_765_900_800_000L
        val payment = posted(
            "com.bcp.innovacxion.yapeapp", "Confirmación de Pago",
            "Yape! Ana Pérez te envió un pago por S/ 12.50. El cód. de seguridad es: 123", time,
        )
        service.onNotificationPosted(payment)

        // The save runs on an IO coroutine, so the row is awaited rather than read at once.
        val row = eventually { rows().singleOrNull() }
        assertEquals(12.5, row.amount!!, 0.0)
        assertEquals("Ana Pérez", row.payerName)
        assertEquals("123", row.securityCode)
        // The date and time columns are expected in the system's zone, computed from the post
        // time.
        val local = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd").format(local), row.dateOnly)
        assertEquals(DateTimeFormatter.ofPattern("HH:mm:ss").format(local), row.timeOnly)
        // Speech arrives through the main dispatcher, so it is awaited separately from the row.
        eventually { tts.spokenTextList.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Yape por 12 soles con 50 céntimos de Ana Pérez"), tts.spokenTextList)

        service.onNotificationPosted(payment)
        service.onNotificationPosted(posted("com.example.other", "Yape!", "Ana te envió un pago por S/ 3", time + 1))
        // Absence cannot be polled for, so a fixed wait plus an idle gives both launches time to
        // finish before counting.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, rows().size)
        assertEquals(1, tts.spokenTextList.size)
    }

    @Test
    fun runningFollowsConnectionAndActions() {
        val service = controller.create().get()
        // False here relies on an earlier test's destroy having cleared the static flag.
        assertFalse(YapeNotificationListenerService.isInstanceRunning())
        service.onListenerConnected()
        assertTrue(YapeNotificationListenerService.isInstanceRunning())
        service.onListenerDisconnected()
        assertFalse(YapeNotificationListenerService.isInstanceRunning())

        controller.withIntent(Intent(YapeNotificationListenerService.ACTION_START_FOREGROUND)).startCommand(0, 1)
        assertTrue(YapeNotificationListenerService.isInstanceRunning())
        // The foreground notification must carry the ongoing flag.
        assertTrue(shadowOf(service).lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        controller.withIntent(Intent(YapeNotificationListenerService.ACTION_STOP_SERVICE)).startCommand(0, 2)
        assertFalse(YapeNotificationListenerService.isInstanceRunning())
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)

        // Connecting sets the flag again, and destroy must clear it regardless.
        service.onListenerConnected()
        controller.destroy()
        assertFalse(YapeNotificationListenerService.isInstanceRunning())
    }

    @Test
    fun tileShowsAndTogglesCapture() {
        val listener = controller.create().get()
        val tile = Robolectric.buildService(YapeTileService::class.java).create().get()
        tile.onStartListening()
        // The listener is created but not connected, so the tile shows the inactive state.
        assertEquals("Yape: INACTIVO", tile.qsTile.label)
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        tile.onClick()
        // Clicking while inactive starts the service with the foreground action.
        assertEquals(YapeNotificationListenerService.ACTION_START_FOREGROUND, shadowOf(app).nextStartedService.action)
        listener.onListenerConnected()
        // The tile is expected to catch up within 800 ms of main-looper time after the listener
        // connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals("Yape: ACTIVO", tile.qsTile.label)
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)

        tile.onClick()
        // Clicking while active sends the stop action.
        assertEquals(YapeNotificationListenerService.ACTION_STOP_SERVICE, shadowOf(app).nextStartedService.action)
    }
}
