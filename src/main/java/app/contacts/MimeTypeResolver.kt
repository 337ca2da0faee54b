package app.contacts

import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object MimeTypeResolver {
    /**
     * The MIME type a document for this path is created with: the directory type for a folder,
     * else the type of the file's extension. Null when the extension has no known type.
     */
    fun mimeTypeFor(path: String, isDirectory: Boolean): String? {
        if (isDirectory) {
            return DocumentsContract.Document.MIME_TYPE_DIR
        }
        val extension = File(path).extension.lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}
