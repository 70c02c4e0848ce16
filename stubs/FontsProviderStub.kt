// Stand-in for a downloadable-fonts provider app (the host of FontsContractCompat's requests),
// which this machine does not have. It answers the provider query with the fonts it ships:
// "name=DejaVu Sans Mono" gets stubs/DejaVuSansMono.ttf, a copy of Debian's font; any other
// name gets a row with RESULT_CODE_FONT_NOT_FOUND. Tests register it and its package's signature.
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.provider.FontsContractCompat.Columns
import java.io.File

class FontsProviderStub : ContentProvider() {
    private val fonts = listOf("DejaVu Sans Mono" to "DejaVuSansMono.ttf")

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val name = selectionArgs?.firstOrNull().orEmpty().split('&')
            .map { it.split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0].trim() == "name" }?.get(1)?.trim()
        val cursor = MatrixCursor(arrayOf(Columns._ID, Columns.FILE_ID, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE))
        val index = fonts.indexOfFirst { it.first == name }
        if (index >= 0) cursor.addRow(arrayOf<Any>(index, index, 400, 0, Columns.RESULT_CODE_OK))
        else cursor.addRow(arrayOf<Any>(-1, -1, 400, 0, Columns.RESULT_CODE_FONT_NOT_FOUND))
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val fileName = fonts[uri.lastPathSegment!!.toInt()].second
        val file = File(javaClass.classLoader!!.getResource(fileName).toURI())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
