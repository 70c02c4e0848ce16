/*
 * Checks that a FontSource built from a FontRequest loads a typeface through a registered font
 * provider, both by awaiting and by a direct load, and fails for a font the provider does not
 * serve. Before each test the provider is created under its authority and its package is installed
 * with the signature that the request lists, so the request's certificate check passes. The await
 * helper keeps the main looper turning while the suspending load runs, because the provider's
 * answer is delivered there.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.os.Looper
import androidx.core.provider.FontRequest
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.FontsProviderStub

@RunWith(RobolectricTestRunner::class)
class TypefaceLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val certificate = byteArrayOf(7, 1, 2, 3)

    /** The system's part: the provider app is installed, signed and its provider registered. */
    @Before
    fun installProvider() {
        val info = ProviderInfo().apply {
            authority = AUTHORITY
            packageName = PACKAGE
            name = FontsProviderStub::class.java.name
        }
        // Creating the provider with this ProviderInfo binds it to the authority that font
        // requests query.
        Robolectric.buildContentProvider(FontsProviderStub::class.java).create(info)
        // Registers the package with the same signature that source puts in the request's
        // certificate list.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            signatures = arrayOf(Signature(certificate))
            providers = arrayOf(info)
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
    }

    /**
     * The "name=..." query is the form the provider parses, and the certificate list must match
     * the installed signature.
     */
    private fun source(name: String) = FontSource(FontRequest(AUTHORITY, PACKAGE, "name=$name", listOf(listOf(certificate))))

    /** Runs [block] while the main looper delivers the provider's answer. */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun <T> await(block: suspend () -> T): Result<T> {
        // Unconfined starts the block on this thread and lets it resume wherever it is woken, here
        // the main looper being idled.
        val deferred = GlobalScope.async(Dispatchers.Unconfined) { block() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!deferred.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // getCompleted either returns the value or throws, so the Result carries a load failure,
        // or a still-unfinished job after the 10 second deadline, as an exception.
        return runCatching { deferred.getCompleted() }
    }

    @Test
    fun servedFontLoadsBothWays() {
        assertNotNull(await { source("DejaVu Sans Mono").awaitTypeface(context) }.getOrThrow())
        assertNotNull(source("DejaVu Sans Mono").loadTypeface(context))
    }

    @Test
    fun unservedFontFails() {
        val failure = await { source("Nope").awaitTypeface(context) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
        assertTrue(failure!!.message!!.startsWith("Unable to load font"))
        // The synchronous path must fail with the same exception type.
        assertThrows(IllegalStateException::class.java) { source("Nope").requireTypeface(context) }
    }

    private companion object {
        const val AUTHORITY = "com.example.fonts.stub"
        const val PACKAGE = "com.example.fonts"
    }
}
