/*
 * Gets typefaces from a fonts provider in one of two ways. requestFont hands the request to
 * androidx.core and reports through a callback on the given handler. fetchFontSync queries the
 * provider on the calling thread and throws IllegalStateException on any failure.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat

/** Fetches typefaces from a downloadable-fonts provider through androidx.core. */
object TypefaceFetcher {

    open class Callback : FontsContractCompat.FontRequestCallback()

    fun requestFont(context: Context, query: FontRequest, callback: Callback, handler: Handler?) {
        /**
         * A null handler means the callback runs on the main looper.
         */
        FontsContractCompat.requestFont(context, query, callback, handler ?: Handler(Looper.getMainLooper()))
    }

    fun fetchFontSync(context: Context, query: FontRequest): Typeface {
        val result = FontsContractCompat.fetchFonts(context, null, query)
        check(result.statusCode == FontsContractCompat.FontFamilyResult.STATUS_OK) {
            "Font provider failed (status=${result.statusCode})"
        }
        val fonts = result.fonts
        val failed = fonts.firstOrNull { it.resultCode != FontsContractCompat.Columns.RESULT_CODE_OK }
        // An empty font list or any font with a non-OK result fails. The message then shows that
        // font's code, or null for an empty list.
        check(fonts.isNotEmpty() && failed == null) { "Font not found (result=${failed?.resultCode})" }
        return checkNotNull(FontsContractCompat.buildTypeface(context, null, fonts)) { "Font could not be built" }
    }
}
