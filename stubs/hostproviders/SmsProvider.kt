// Host stand-in for Android's SMS provider (authority "sms"): one in-memory table of messages.
package hostproviders

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * content://sms holds every message; a box path (content://sms/inbox, /sent, ...) sees only the
 * messages of its type and gives that type to the messages inserted through it, as Android's does.
 * Queries without a sort order come newest first.
 */
class SmsProvider : TableProvider(
    mapOf("sms" to "thread_id INTEGER, address TEXT, date INTEGER, read INTEGER DEFAULT 0, " +
        "type INTEGER, body TEXT, service_center TEXT")
) {
    private val boxTypes = mapOf("inbox" to 1, "sent" to 2, "draft" to 3, "outbox" to 4, "failed" to 5, "queued" to 6)

    private fun boxType(uri: Uri): Int? = boxTypes[uri.pathSegments.firstOrNull()]

    override fun tableFor(uri: Uri): String = "sms"

    private fun inBox(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val type = boxType(uri) ?: return selection to args
        return selectionWith(selection, args, "type", type)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val (where, args) = inBox(uri, selection, selectionArgs)
        return super.query(uri, projection, where, args, sortOrder ?: "date DESC")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values ?: ContentValues())
        boxType(uri)?.let { row.put("type", it) }
        return super.insert(uri, row)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = inBox(uri, selection, selectionArgs)
        return super.update(uri, values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = inBox(uri, selection, selectionArgs)
        return super.delete(uri, where, args)
    }
}
