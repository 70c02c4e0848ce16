package com.example.yapecapture

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.data.PaymentEventEntity
import org.junit.Assert.fail
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric gives each test a new app but keeps statics: drop the database singleton and the
 * view-model factory singleton (which holds the first test's app) so that the new app's are made.
 */
fun resetAppStatics() {
    val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (database.get(null) as AppDatabase?)?.close()
    database.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** Idles the main looper until [check] gives a value; Room and the service work off it. */
fun <T : Any> eventually(check: () -> T?): T {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        Thread.sleep(20)
    }
    fail("condition not met in time")
    throw AssertionError()
}

fun payment(amount: Double, payer: String, eventTime: Long, label: String? = null) = PaymentEventEntity(
    packageName = "com.bcp.innovacxion.yapeapp", title = "Yape!", text = "$payer te envió un pago por S/ $amount",
    amount = amount, payerName = payer, eventTime = eventTime, dateOnly = "2026-12-16", timeOnly = "10:00:00",
    label = label, dedupHash = "$payer-$eventTime", confidence = 95, rawPayload = "",
)

/** A rule that runs before the activity rule, so the activity's view model gets this test's app. */
fun freshAppStatics() = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            resetAppStatics()
            base.evaluate()
        }
    }
}
