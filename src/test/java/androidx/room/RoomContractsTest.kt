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
    private val invalidated = mutableListOf<List<String>>()
    private val callback = object : a.a_2() {
        override fun a(strArr: Array<String>?) {
            invalidated += strArr!!.toList()
        }
    }

    /** A service as a caller of the contract writes it: it keeps callbacks and reaches them through a's proxy. */
    private val service = object : b.a() {
        val callbacks = mutableMapOf<Int, a>()
        val names = mutableListOf<String>()

        override fun c(callback: a?, str: String?): Int {
            names += str!!
            callbacks[callbacks.size + 1] = callback!!
            return callbacks.size
        }

        override fun d(callback: a?, i: Int) {
            if (callbacks[i] === callback) callbacks.remove(i)
        }

        override fun b(i: Int, strArr: Array<String>?) {
            callbacks.filterKeys { it != i }.values.forEach { a.a_2.a_3(it.asBinder()).a(strArr) }
        }
    }

    @Test
    fun callsGoThroughParcels() {
        val proxy = b.a.a_2(service)
        assertEquals(1, proxy.c(callback, "db"))
        assertEquals(listOf("db"), service.names)
        assertSame(callback, service.callbacks[1])

        proxy.b(2, arrayOf("users", "payments"))
        assertEquals(listOf(listOf("users", "payments")), invalidated)

        proxy.d(callback, 1)
        assertTrue(service.callbacks.isEmpty())
        proxy.b(2, arrayOf("users"))
        assertEquals(1, invalidated.size)

        assertSame(callback, a.a_2.e(callback))
        assertSame(service, b.a.e(service))
        assertNull(a.a_2.e(null))
        assertNull(b.a.e(null))
        assertTrue(b.a.e(Binder()) is b.a.a_2)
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
        single.c(setOf(4))
        single.c(setOf(5))
        single.d(setOf("USERS"))
        single.d(setOf("other"))
        val several = e(observer, intArrayOf(4, 7), arrayOf("Users", "payments"))
        several.c(setOf(7, 9))
        several.c(setOf(1))
        several.d(setOf("users", "PAYMENTS", "other"))
        several.d(setOf("other"))
        e(observer, intArrayOf(), arrayOf()).c(setOf(1))
        assertEquals(listOf(setOf("users"), setOf("users"), setOf("payments"), setOf("Users", "payments")), seen)
        assertThrows(IllegalStateException::class.java) { e(observer, intArrayOf(1), arrayOf()) }
    }
}
