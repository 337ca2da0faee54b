// Host stand-in for Android's contacts provider (ContactsContract, authority "com.android.contacts"):
// raw contacts, their data rows, the contacts they make up, phone lookup and delete by lookup key.
package hostproviders

import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName

class ContactsProvider : TableProvider(mapOf(
    "contacts" to "lookup TEXT",
    "raw_contacts" to "contact_id INTEGER, account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0, " +
        "deleted INTEGER DEFAULT 0, display_name TEXT",
    "data" to "raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, " +
        "data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB, photo_uri TEXT, photo_thumb_uri TEXT"
)) {

    override fun onCreate(): Boolean {
        super.onCreate()
        // A new raw contact makes its own contact; a data row takes its raw contact's contact id; a
        // name row names the raw contact. Deleting a contact deletes its raw contacts and their rows.
        db.execSQL("CREATE TRIGGER raw_added AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL BEGIN " +
            "INSERT INTO contacts (lookup) VALUES ('lookup-' || new._id); " +
            "UPDATE raw_contacts SET contact_id = last_insert_rowid() WHERE _id = new._id; END")
        db.execSQL("CREATE TRIGGER data_added AFTER INSERT ON data BEGIN UPDATE data SET contact_id = " +
            "(SELECT contact_id FROM raw_contacts WHERE _id = new.raw_contact_id) WHERE _id = new._id; END")
        db.execSQL("CREATE TRIGGER name_added AFTER INSERT ON data WHEN new.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}' " +
            "BEGIN UPDATE raw_contacts SET display_name = coalesce(new.data1, trim(coalesce(new.data4, '') || ' ' || " +
            "coalesce(new.data2, '') || ' ' || coalesce(new.data3, ''))) WHERE _id = new.raw_contact_id; END")
        db.execSQL("CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN " +
            "DELETE FROM raw_contacts WHERE contact_id = old._id; END")
        db.execSQL("CREATE TRIGGER raw_deleted AFTER DELETE ON raw_contacts BEGIN " +
            "DELETE FROM data WHERE raw_contact_id = old._id; END")
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '${Phone.CONTENT_ITEM_TYPE}'")
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contacts._id, lookup, display_name, phones.data1 AS number " +
            "FROM phones JOIN contacts ON contacts._id = phones.contact_id JOIN raw_contacts ON raw_contacts._id = phones.raw_contact_id")
        return true
    }

    // data/phones is the phone rows of data
    override fun tableFor(uri: Uri): String =
        if (uri.pathSegments.getOrNull(1) == "phones") "phones" else super.tableFor(uri)

    // phone_lookup/<number> gives the contacts with that number; contacts/<id>/photo that contact's photo row
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? = when {
        uri.pathSegments[0] == "phone_lookup" ->
            db.query("phone_lookup", projection, "number = ?", arrayOf(uri.lastPathSegment), null, null, sortOrder)
        uri.lastPathSegment == "photo" -> db.query("data", projection, "contact_id = ? AND mimetype = ?",
            arrayOf(uri.pathSegments[1], Photo.CONTENT_ITEM_TYPE), null, null, null)
        else -> super.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    // contacts/lookup/<key> deletes the contact with that lookup key
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (uri.pathSegments.getOrNull(1) == "lookup") db.delete("contacts", "lookup = ?", arrayOf(uri.pathSegments[2]))
        else super.delete(uri, selection, selectionArgs)
}
