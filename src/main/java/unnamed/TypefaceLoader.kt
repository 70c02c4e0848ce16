/*
 * Turns a FontSource's query into a Typeface in two ways: the suspending variants wrap the
 * callback of TypefaceFetcher.requestFont in a cancellable coroutine, and the blocking variants
 * call TypefaceFetcher.fetchFontSync directly. awaitTypeface and loadTypeface only delegate to
 * these.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun FontSource.awaitTypeface(context: Context): Typeface {
    return requestTypefaceAsync(context)
}

suspend fun FontSource.requestTypefaceAsync(context: Context): Typeface {
    return suspendCancellableCoroutine { cont ->
        TypefaceFetcher.requestFont(
            context,
            this.query,
            object : TypefaceFetcher.Callback() {
                override fun onTypefaceRequestFailed(reason: Int) {
                    // A failure cancels the coroutine with this exception, so the suspended caller
                    // gets the exception instead of a typeface. The reason code survives only in
                    // the message text.
                    cont.cancel(
                        IllegalStateException(
                            "Unable to load font ${this@requestTypefaceAsync} (reason=$reason)"
                        )
                    )
                }

                override fun onTypefaceRetrieved(typeface: Typeface) {
                    cont.resume(typeface)
                }
            },
            null
        )
    }
}

fun FontSource.loadTypeface(context: Context): Typeface {
    return requireTypeface(context)
}

fun FontSource.requireTypeface(context: Context): Typeface {
    return TypefaceFetcher.fetchFontSync(context, query)
}
