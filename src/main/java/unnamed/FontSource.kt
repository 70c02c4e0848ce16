package unnamed

import androidx.core.provider.FontRequest

/** A downloadable font: the request that a fonts provider answers. */
class FontSource(val query: FontRequest)
