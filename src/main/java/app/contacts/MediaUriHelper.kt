/*
 * Gives MediaStore content URIs for file paths so callers can write files through the content
 * resolver. getOrInsertFileUri looks up an external files row whose DATA column equals the path,
 * or inserts one. openOutputStreamForPath opens a stream on that URI. createFileUri opens and
 * closes that stream so the entry exists before asking AppUtils for the file's URI.
 */
package app.contacts

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import java.io.OutputStream

object MediaUriHelper {
    fun openOutputStreamForPath(context: Context, str: String): OutputStream? {
        val uri = MediaUriHelper.getOrInsertFileUri(str, context) ?: return null
        return try {
            context.contentResolver.openOutputStream(uri)
        } catch (e: Throwable) {
            null
        }
    }

    // Finds the MediaStore entry for the path, inserting a new one when none exists
    fun getOrInsertFileUri(path: String, context: Context): Uri? {
        val contentResolver = context.contentResolver
        // When several rows match the path, the date_added desc order makes the newest one the
        // first row read.
        val query = contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.Files.FileColumns._ID), MediaStore.Files.FileColumns.DATA + " = ?",
            arrayOf(path), "date_added desc")
        query!!.moveToFirst()
        val insert: Uri?
        if (query.isAfterLast) {
            query.close()
            val values = ContentValues()
            values.put(MediaStore.Files.FileColumns.DATA, path)
            insert = contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
        } else {
            val id = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID))
            // The found id is appended to the external files URI, so id 42 gives that URI followed
            // by /42.
            insert = MediaStore.Files.getContentUri("external").buildUpon().appendPath(id.toString()).build()
            query.close()
        }
        return insert
    }

    fun createFileUri(context: Context, file: File): Uri? {
        val stream = openOutputStreamForPath(context, file.path)
        var uri: Uri? = null
        if (stream != null) {
            try {
                stream.close()
                uri = AppUtils.getFileUri(context, file)
            } catch (ioe: IOException) {
            }
        }
        return uri
    }
}
