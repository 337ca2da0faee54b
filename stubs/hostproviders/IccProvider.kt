// Host stand-in for Android's SIM phone book provider (content://icc/adn, authority "icc"): entries
// are written by "tag" (the name) and "number", and read as _id, name, number, emails. A delete's
// where is the phone book's own form, tag='<name>' AND number='<number>': the name and number are
// taken out of it as values (outer quotes removed) and the entries holding them are deleted.
package hostproviders

import android.database.Cursor
import android.net.Uri

class IccProvider : TableProvider(mapOf("adn" to "tag TEXT, number TEXT, emails TEXT")) {

    override fun onCreate(): Boolean {
        super.onCreate()
        db.execSQL("CREATE VIEW adn_entries AS SELECT _id, tag AS name, number, emails FROM adn")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? =
        db.query("adn_entries", projection, selection, selectionArgs, null, null, sortOrder)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (tag, number) = Regex("tag='(.*)' AND number='(.*)'", RegexOption.DOT_MATCHES_ALL)
            .matchEntire(selection.orEmpty())?.destructured ?: return 0
        return db.delete("adn", "tag = ? AND number = ?", arrayOf(tag, number))
    }
}
