// Host stand-in: Android's own content providers (SMS, call log, calendar, contacts, SIM) are part of
// the device, not of Robolectric. This provider keeps their rows in an in-memory SQLite database and
// does the inserts, queries, updates and deletes for real; each provider names its tables.
package hostproviders

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * A provider whose tables are given as name -> column list (the `_id` column is added). A URI's
 * first path segment names its table unless [tableFor] says otherwise; a numeric last segment
 * selects that row.
 */
open class TableProvider(private val tables: Map<String, String>) : ContentProvider() {

    protected lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        tables.forEach { (name, columns) ->
            db.execSQL("CREATE TABLE $name (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
        return true
    }

    protected open fun tableFor(uri: Uri): String = uri.pathSegments.firstOrNull() ?: tables.keys.first()

    /** The selection with `column = value` added to it. */
    protected fun selectionWith(selection: String?, args: Array<String>?, column: String, value: Any): Pair<String?, Array<String>?> {
        val where = if (selection.isNullOrEmpty()) "$column = ?" else "($selection) AND $column = ?"
        return where to ((args ?: emptyArray()) + value.toString())
    }

    private fun rowSelection(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return selection to args
        return selectionWith(selection, args, "_id", id)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        return db.query(tableFor(uri), projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        ContentUris.withAppendedId(uri, db.insert(tableFor(uri), null, values ?: ContentValues()))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        return db.update(tableFor(uri), values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        return db.delete(tableFor(uri), where, args)
    }

    override fun getType(uri: Uri): String? = null
}
