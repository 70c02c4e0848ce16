/*
 * Checks payment storage against a real Room database under Robolectric. It covers the
 * repository's handling of repeats, other packages and the auto label, and the DAO's range totals,
 * counts, newest-first order and label update. The database singleton is dropped before each test
 * so each one starts empty.
 */
package com.example.yapecapture.repo

import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.payment
import com.example.yapecapture.resetAppStatics
import com.example.yapecapture.util.SettingsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = SettingsManager(app)

    @Before
    fun setUp() = resetAppStatics()

    /**
     * A getter, so each use reaches the database made after the reset.
     */
    private val dao get() = AppDatabase.getInstance(app).paymentDao()

    @Test
    fun repositoryStoresEachNotificationOnceWithAutoLabel() = runBlocking {
        val repository = PaymentRepository(dao, settings)
        val text = "Yape! Ana te envió un pago por S/ 5"
        assertNotNull(repository.saveFromNotification("com.bcp.innovacxion.yapeapp", null, text, 1000L))
        // This differs from the first save only by an empty title instead of null, and it is
        // expected to be rejected as a repeat.
        assertNull(repository.saveFromNotification("com.bcp.innovacxion.yapeapp", "", text, 1000L))
        settings.autoLabelEnabled = true
        settings.defaultAutoLabel = "Ventas"
        // The label is applied at save time: only the 2000 row gets Ventas, and turning it off
        // leaves the 3000 row without one.
        assertNotNull(repository.saveFromNotification("com.bcp.innovacxion.yapeapp", null, text, 2000L))
        settings.autoLabelEnabled = false
        assertNotNull(repository.saveFromNotification("com.bcp.innovacxion.yapeapp", null, text, 3000L))
        // Another package stores nothing, so three rows remain, listed oldest first.
        assertNull(repository.saveFromNotification("com.example.other", null, text, 4000L))
        assertEquals(listOf(null, "Ventas", null), repository.getAllPayments().map { it.label })
    }

    @Test
    fun rangeQueriesAndLabelUpdate() = runBlocking {
        dao.insert(payment(1.0, "Ana", 999L))
        dao.insert(payment(2.5, "Luis", 1000L))
        dao.insert(payment(4.0, "Eva", 1001L))
        // Rows from 1000 on give 2.5 + 4.0 = 6.5 over two payments; the 999 row is left out.
        assertEquals(6.5, dao.observeTotalForRange(1000L).first(), 0.0)
        assertEquals(6.5, dao.observeDailyTotal(1000L).first(), 0.0)
        assertEquals(2, dao.observeCountForRange(1000L).first())
        // A range with no rows gives 0.0 rather than null.
        assertEquals(0.0, dao.observeTotalForRange(2000L).first(), 0.0)
        val recent = dao.observeRecent().first()
        assertEquals(listOf("Eva", "Luis", "Ana"), recent.map { it.payerName })
        // recent[1] is Luis, so only the middle label changes.
        dao.updateLabel(recent[1].id, "Comida")
        assertEquals(listOf(null, "Comida", null), dao.observeRecent().first().map { it.label })
    }
}
