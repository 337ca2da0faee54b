// Host stand-in for Android's SIM phone book provider (content://icc/adn, authority "icc"): entries
// are written and deleted by "tag" (the name) and "number", and read as _id, name, number, emails.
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
}
