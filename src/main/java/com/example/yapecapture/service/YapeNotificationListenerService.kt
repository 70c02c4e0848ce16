/*
 * Reads each posted notification's package, title, text and post time right away, then passes them
 * to PaymentRepository on an IO coroutine. When a row is stored, the parsed amount and payer are
 * spoken through TtsSpeaker on the main thread. Two intent actions put the same service in the
 * foreground or stop it. A process-wide running flag is set by listener connection and the start
 * action. It is cleared by disconnection, the stop action and destruction, and whichever of these
 * comes last wins.
 */
package com.example.yapecapture.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.example.yapecapture.R
import com.example.yapecapture.audio.TtsSpeaker
import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.repo.PaymentRepository
import com.example.yapecapture.util.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens to posted notifications, stores the payments that PaymentRepository accepts and speaks
 * each new one. Counts as running while the listener is connected or started in the foreground.
 */
class YapeNotificationListenerService : NotificationListenerService() {

    /**
     * SupervisorJob keeps one failed save from cancelling the scope and the saves after it. IO
     * suits the database work, and onDestroy cancels whatever is still pending.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Both are set in onCreate, so the notification callback and onDestroy depend on onCreate
     * having run first.
     */
    private lateinit var speaker: TtsSpeaker
    private lateinit var repository: PaymentRepository

    override fun onCreate() {
        super.onCreate()
        speaker = TtsSpeaker(this)
        repository = PaymentRepository(AppDatabase.getInstance(this).paymentDao(), SettingsManager(this))
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        running = true
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        running = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Values are copied out before launching, so the coroutine works on plain data. A missing
        // text becomes an empty string, while a missing title stays null.
        val extras = sbn.notification.extras
        val packageName = sbn.packageName
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        val postTime = sbn.postTime
        scope.launch {
            // A null result means the repository stored nothing, as for a repeat of the same
            // notification or another app's, and then nothing is spoken.
            val parsed = repository.saveFromNotification(packageName, title, text, postTime) ?: return@launch
            // Only the speech hops to the main thread; the save stays on IO.
            withContext(Dispatchers.Main) { speaker.speakPayment(parsed.amount, parsed.payerName) }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or any other action matches no branch and only
        // returns START_STICKY.
        when (intent?.action) {
            ACTION_START_FOREGROUND -> {
                startForeground(NOTIFICATION_ID, buildNotification())
                running = true
            }
            ACTION_STOP_SERVICE -> {
                // The order is: drop the foreground notification, ask the system to unbind the
                // listener, clear the flag, then stop.
                stopForeground(STOP_FOREGROUND_REMOVE)
                requestUnbind()
                running = false
                stopSelf()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope drops saves that have not finished, along with the speech they
        // would have started.
        running = false
        speaker.shutdown()
        scope.cancel()
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        // The channel is created on every build; creating one with an existing id does not make a
        // duplicate.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Captura de pagos", NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("Yape Capture")
            .setContentText("Capturando pagos de Yape")
            .setSmallIcon(R.drawable.ic_capture)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_START_FOREGROUND = "ACTION_START_FOREGROUND"
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
        private const val CHANNEL_ID = "yape_capture"
        private const val NOTIFICATION_ID = 1

        @Volatile
        private var running = false

        @JvmStatic
        fun isInstanceRunning(): Boolean = running
    }
}
