package app.backup.util

import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import app.contacts.AppPreferences
import java.io.File

/**
 * Files on the SD card are reached through the document tree granted for it (AppPreferences
 * prefUri); files elsewhere directly.
 */
object DocumentFileHelper {
    private var sdCardPath: String? = null

    /**
     * Looks up the SD card root once, for the later calls.
     */
    fun initialize(context: Context) {
        sdCardPath = findSdCardPath(context)
    }

    /**
     * The root of the SD card, such as "/storage/1A2B-3C4D"; "" when no SD card is mounted.
     */
    fun getSdCardBasePath(context: Context): String? = sdCardPath ?: findSdCardPath(context)

    /**
     * True for a path that is not written through the storage access framework.
     */
    fun isInternalPath(context: Context, path: String): Boolean = !context.isSafRequired(path)

    /**
     * The document for an existing file or folder, or null. On the SD card it is found by walking
     * down the granted tree; nothing is created.
     */
    fun findDocumentFile(context: Context, path: String): DocumentFile? {
        if (isInternalPath(context, path)) {
            val file = File(path)
            return if (file.exists()) DocumentFile.fromFile(file) else null
        }
        val treeUri = AppPreferences(context).prefUri ?: return null
        var document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri)) ?: return null
        val relativePath = path.removePrefix(getSdCardBasePath(context).orEmpty()).trim('/')
        if (relativePath.isEmpty()) {
            return document
        }
        for (part in relativePath.split('/')) {
            document = document.findFile(part) ?: return null
        }
        return document
    }

    private fun findSdCardPath(context: Context): String {
        // The first external files dir is on the primary storage; a secondary one such as
        // "/storage/1A2B-3C4D/Android/data/<package>/files" lies on a removable volume.
        for (dir in ContextCompat.getExternalFilesDirs(context, null).drop(1)) {
            val dirPath = dir?.absolutePath ?: continue
            val index = dirPath.indexOf("/Android/data")
            if (index > 0) {
                return dirPath.substring(0, index)
            }
        }
        return ""
    }
}
