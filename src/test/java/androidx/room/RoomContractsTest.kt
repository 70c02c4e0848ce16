/*
 * Drives a and b through their Stub and Proxy classes inside one process. A service stub keeps
 * registered callbacks by id and forwards broadcasts through a proxy. The first test checks
 * registration, broadcast, unregistration and asInterface. The second feeds table ids and names to
 * e instances wrapping one observer and compares the sets it records, in order.
 */
package androidx.room

import android.os.Binder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomContractsTest {
    /**
     * Each table list that reaches the callback, in arrival order.
     */
    private val invalidated = mutableListOf<List<String>>()
    private val callback = object : a.Stub() {
        override fun onInvalidation(tables: Array<String>?) {
            invalidated += tables!!.toList()
        }
    }

    /** A service as a caller of the contract writes it: it keeps callbacks and reaches them through a's proxy. */
    private val service = object : b.Stub() {
        val callbacks = mutableMapOf<Int, a>()
        val names = mutableListOf<String>()

        override fun registerCallback(callback: a?, name: String?): Int {
            names += name!!
            // Ids come from size + 1 at registration time, so the first callback gets 1.
            callbacks[callbacks.size + 1] = callback!!
            return callbacks.size
        }

        override fun unregisterCallback(callback: a?, clientId: Int) {
            // Removes the entry only when the same object was registered under that id.
            if (callbacks[clientId] === callback) callbacks.remove(clientId)
        }

        override fun broadcastInvalidation(clientId: Int, tables: Array<String>?) {
            // Skips the sender's own id and calls each other callback through a.Stub.Proxy rather
            // than directly.
            callbacks.filterKeys { it != clientId }.values.forEach { a.Stub.Proxy(it.asBinder()).onInvalidation(tables) }
        }
    }

    @Test
    fun callsGoThroughParcels() {
        val proxy = b.Stub.Proxy(service)
        assertEquals(1, proxy.registerCallback(callback, "db"))
        assertEquals(listOf("db"), service.names)
        assertSame(callback, service.callbacks[1])

        // Sender id 2 is not registered, so callback 1 is reached.
        proxy.broadcastInvalidation(2, arrayOf("users", "payments"))
        assertEquals(listOf(listOf("users", "payments")), invalidated)

        proxy.unregisterCallback(callback, 1)
        assertTrue(service.callbacks.isEmpty())
        // With no callbacks left, the list stays at its one earlier entry.
        proxy.broadcastInvalidation(2, arrayOf("users"))
        assertEquals(1, invalidated.size)

        // Expected: the same object back for a local stub, null for null, and a Proxy for a bare
        // Binder.
        assertSame(callback, a.Stub.asInterface(callback))
        assertSame(service, b.Stub.asInterface(service))
        assertNull(a.Stub.asInterface(null))
        assertNull(b.Stub.asInterface(null))
        assertTrue(b.Stub.asInterface(Binder()) is b.Stub.Proxy)
    }

    @Test
    fun observerWrapperMatchesIdsAndNames() {
        val seen = mutableListOf<Set<String>>()
        val observer = object : InvalidationTracker.Observer(arrayOf("users")) {
            override fun onInvalidated(tables: Set<String>) {
                seen += tables
            }
        }
        val single = e(observer, intArrayOf(4), arrayOf("users"))
        single.notifyByTableIds(setOf(4))
        single.notifyByTableIds(setOf(5))
        single.notifyByTableNames(setOf("USERS"))
        single.notifyByTableNames(setOf("other"))
        val several = e(observer, intArrayOf(4, 7), arrayOf("Users", "payments"))
        several.notifyByTableIds(setOf(7, 9))
        several.notifyByTableIds(setOf(1))
        several.notifyByTableNames(setOf("users", "PAYMENTS", "other"))
        several.notifyByTableNames(setOf("other"))
        e(observer, intArrayOf(), arrayOf()).notifyByTableIds(setOf(1))
        // Expected trace: ids {4} and the name USERS each give users, and ids {7, 9} give
        // payments. The three names give Users and payments, spelled as the wrapper was given
        // them. Ids 5 and 1, the name other and the empty wrapper add nothing.
        assertEquals(listOf(setOf("users"), setOf("users"), setOf("payments"), setOf("Users", "payments")), seen)
        // One id with no matching name is expected to be refused.
        assertThrows(IllegalStateException::class.java) { e(observer, intArrayOf(1), arrayOf()) }
    }
}
