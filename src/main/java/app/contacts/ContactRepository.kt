/*
 * Reads the device's contacts into ContactEntry objects and writes single contacts back, through
 * the contacts provider or, for the private source, through ContactHelper. Reading the phone takes
 * two queries: raw contacts first, kept in a map keyed by raw contact id in name order, then every
 * Data row, which readDataRow merges into the matching entry. The SIM path reads the icc provider
 * instead and skips the private table. Writing builds one provider batch whose first operation
 * inserts the raw contact and whose later operations all point back to it. The account list that
 * gives a source its account type is read once per instance, on the first write to a named
 * account.
 */
package app.contacts

import android.accounts.AccountManager
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import app.backup.util.bitmapToJpegBytes
import app.backup.util.getBackupTargets
import app.backup.util.getIntValue
import app.backup.util.getStringValue
import app.backup.util.normalizePhoneNumber
import app.backup.util.queryCursor
import app.model.BackupOrg
import app.model.ContactAddress
import app.model.ContactEmail
import app.model.ContactEntry
import app.model.ContactEvent
import app.model.ContactIm
import app.model.ContactPhone
import app.model.StorageItem
import com.android.cts.allbackup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's contacts, read from and written to the Android contacts provider. Contacts whose
 * source is "smt_private" live in the app's own table instead (ContactHelper).
 */
class ContactRepository(val context: Context) {

    /**
     * Log tag for the exceptions that countRows and insertContact catch.
     */
    private val tag = ContactRepository::class.java.simpleName

    /**
     * Compared with a contact's source in insertContact; a match is written through ContactHelper
     * instead of the provider batch.
     */
    private val privateSource = "smt_private"

    /** The SIM card's contacts (name, number), served by the telephony provider. */
    private val simUri = Uri.parse("content://icc/adn")

    /** The accounts, looked up once, that give insertContact the account type of a source. */
    private val knownSources by lazy { getStorageItems() }

    /**
     * One entry per raw contact on the phone, in display-name order, followed by the contacts in
     * the app's private table; with simOnly, the SIM card's contacts only. With
     * replaceCountryPrefixWithPlus, a normalized number that starts with "00" gets "+" instead,
     * so "0049..." matches "+49...". The reads run on the IO dispatcher.
     */
    suspend fun getContacts(simOnly: Boolean, replaceCountryPrefixWithPlus: Boolean): ArrayList<ContactEntry> =
        withContext(Dispatchers.IO) {
            // With simOnly the result holds the SIM entries alone; neither the phone's raw
            // contacts nor the private table are read in that case.
            if (simOnly) getSimContacts(replaceCountryPrefixWithPlus) else getPhoneContacts(replaceCountryPrefixWithPlus)
        }

    private fun getPhoneContacts(replaceCountryPrefixWithPlus: Boolean): ArrayList<ContactEntry> {
        // Insertion order is kept, so the name order of the first query survives, and the map lets
        // the second query find an entry by raw contact id.
        val contacts = LinkedHashMap<Int, ContactEntry>()
        val rawProjection = arrayOf(
            RawContacts._ID,
            RawContacts.CONTACT_ID,
            RawContacts.ACCOUNT_NAME,
            RawContacts.STARRED
        )
        // Only raw contacts not marked deleted get an entry, sorted by primary display name
        // without regard to case.
        context.queryCursor(
            RawContacts.CONTENT_URI,
            rawProjection,
            "${RawContacts.DELETED} = ?",
            arrayOf("0"),
            "${RawContacts.DISPLAY_NAME_PRIMARY} COLLATE NOCASE ASC"
        ) { cursor ->
            val rawId = cursor.getIntValue(RawContacts._ID)
            val contact = emptyContact()
            contact.id = rawId
            contact.contactId = cursor.getIntValue(RawContacts.CONTACT_ID)
            // A raw contact with no account name gets an empty source, the same value
            // insertContact turns back into no account.
            contact.source = cursor.getStringValue(RawContacts.ACCOUNT_NAME) ?: ""
            contact.starred = cursor.getIntValue(RawContacts.STARRED)
            contacts[rawId] = contact
        }

        val projection = arrayOf(
            Data.RAW_CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
            Data.DATA6,
            Data.PHOTO_URI,
            Data.PHOTO_THUMBNAIL_URI
        )
        // No selection and no order here: every Data row is read, and rows whose raw contact got
        // no entry above, such as those of deleted raw contacts, are skipped by the early return.
        context.queryCursor(Data.CONTENT_URI, projection) { cursor ->
            val contact = contacts[cursor.getIntValue(Data.RAW_CONTACT_ID)] ?: return@queryCursor
            readDataRow(cursor, contact, replaceCountryPrefixWithPlus)
        }

        // The provider's entries keep their name order; the private table's contacts follow them
        // in the order ContactHelper returns them, with null entries dropped.
        val result = ArrayList(contacts.values)
        result.addAll(ContactHelper(context).getContacts().filterNotNull())
        return result
    }

    /**
     * Fills the part of contact that one row of the Data table holds; the row's mime type says
     * which part it is.
     */
    private fun readDataRow(cursor: Cursor, contact: ContactEntry, replaceCountryPrefixWithPlus: Boolean) {
        // The kind-specific columns read below, such as GIVEN_NAME, Phone.TYPE or Im.PROTOCOL, are
        // aliases of DATA1 to DATA6, so the generic projection covers them all. DATA3 is the label
        // column for phones, emails and postal addresses alike.
        val data1 = cursor.getStringValue(Data.DATA1) ?: ""
        val label = cursor.getStringValue(Data.DATA3) ?: ""
        // Every row of the raw contact overwrites both photo fields, so the values from the last
        // row read are kept; null becomes "", which ContactListAdapter treats as no photo.
        contact.photoUri = cursor.getStringValue(Data.PHOTO_URI) ?: ""
        contact.thumbnailUri = cursor.getStringValue(Data.PHOTO_THUMBNAIL_URI) ?: ""
        // Mime types not listed, such as photo or group membership rows, change nothing beyond the
        // photo fields set above.
        when (cursor.getStringValue(Data.MIMETYPE)) {
            CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                contact.prefix = cursor.getStringValue(CommonDataKinds.StructuredName.PREFIX) ?: ""
                contact.firstName = cursor.getStringValue(CommonDataKinds.StructuredName.GIVEN_NAME) ?: ""
                contact.middleName = cursor.getStringValue(CommonDataKinds.StructuredName.MIDDLE_NAME) ?: ""
                contact.surname = cursor.getStringValue(CommonDataKinds.StructuredName.FAMILY_NAME) ?: ""
                contact.suffix = cursor.getStringValue(CommonDataKinds.StructuredName.SUFFIX) ?: ""
            }
            // Nickname, note and organization hold one value: a later row of the same kind
            // replaces an earlier one, while phones, emails and the other list kinds append.
            CommonDataKinds.Nickname.CONTENT_ITEM_TYPE -> contact.nickname = data1
            CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                // A phone row with an empty number adds nothing.
                if (data1.isNotEmpty()) {
                    // The provider may leave NORMALIZED_NUMBER null; then the number is normalized
                    // here. Either way toNormalizedNumber applies the 00-to-plus option
                    // afterwards.
                    val normalized = cursor.getStringValue(CommonDataKinds.Phone.NORMALIZED_NUMBER)
                        ?: data1.normalizePhoneNumber()
                    contact.phones.add(
                        ContactPhone(
                            data1,
                            cursor.getIntValue(CommonDataKinds.Phone.TYPE),
                            label,
                            toNormalizedNumber(normalized, replaceCountryPrefixWithPlus)
                        )
                    )
                }
            }
            CommonDataKinds.Email.CONTENT_ITEM_TYPE -> if (data1.isNotEmpty()) {
                contact.emails.add(ContactEmail(data1, cursor.getIntValue(CommonDataKinds.Email.TYPE), label))
            }
            CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> if (data1.isNotEmpty()) {
                contact.addresses.add(
                    ContactAddress(data1, cursor.getIntValue(CommonDataKinds.StructuredPostal.TYPE), label)
                )
            }
            CommonDataKinds.Event.CONTENT_ITEM_TYPE -> if (data1.isNotEmpty()) {
                contact.events.add(ContactEvent(data1, cursor.getIntValue(CommonDataKinds.Event.TYPE)))
            }
            CommonDataKinds.Im.CONTENT_ITEM_TYPE -> if (data1.isNotEmpty()) {
                contact.ims.add(
                    ContactIm(
                        data1,
                        cursor.getIntValue(CommonDataKinds.Im.PROTOCOL),
                        cursor.getStringValue(CommonDataKinds.Im.CUSTOM_PROTOCOL) ?: ""
                    )
                )
            }
            CommonDataKinds.Note.CONTENT_ITEM_TYPE -> contact.note = data1
            // Unlike the list kinds, an organization row is taken even when its company is empty,
            // so a row with only a title still yields an organization.
            CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> contact.organization = BackupOrg(
                data1,
                cursor.getStringValue(CommonDataKinds.Organization.TITLE) ?: ""
            )
            CommonDataKinds.Website.CONTENT_ITEM_TYPE -> if (data1.isNotEmpty()) {
                contact.websites.add(data1)
            }
        }
    }

    /**
     * The SIM card's contacts: the row's _id is the entry's id, its name the first name and its
     * number a mobile number.
     */
    private fun getSimContacts(replaceCountryPrefixWithPlus: Boolean): ArrayList<ContactEntry> {
        val contacts = ArrayList<ContactEntry>()
        // Every SIM row becomes an entry, even one with no number, which then has an empty phone
        // list.
        context.queryCursor(simUri, arrayOf("_id", "name", "number")) { cursor ->
            val contact = emptyContact()
            contact.id = cursor.getIntValue("_id")
            contact.firstName = cursor.getStringValue("name") ?: ""
            val number = cursor.getStringValue("number") ?: ""
            if (number.isNotEmpty()) {
                contact.phones.add(
                    ContactPhone(
                        number,
                        CommonDataKinds.Phone.TYPE_MOBILE,
                        "",
                        toNormalizedNumber(number.normalizePhoneNumber(), replaceCountryPrefixWithPlus)
                    )
                )
            }
            contacts.add(contact)
        }
        return contacts
    }

    /**
     * Only a leading "00" is replaced, and only with the option on: "0049301234" becomes
     * "+49301234", while "+49301234", "049301234", or "0049301234" with the option off, pass
     * through unchanged.
     */
    private fun toNormalizedNumber(normalized: String, replaceCountryPrefixWithPlus: Boolean): String =
        if (replaceCountryPrefixWithPlus && normalized.startsWith("00")) {
            "+" + normalized.substring(2)
        } else {
            normalized
        }

    /**
     * Each call builds fresh lists, so no two entries share a phone, email or other list; the
     * readers fill in the fields afterwards.
     */
    private fun emptyContact() = ContactEntry(
        0, "", "", "", "", "", "", "",
        arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(),
        "", 0, 0, "", null, "",
        BackupOrg("", ""),
        arrayListOf(), arrayListOf()
    )

    /**
     * The number of contacts (people) on the phone; 0 when they cannot be read.
     */
    fun countContacts(): Int = countRows(ContactsContract.Contacts.CONTENT_URI, null, null)

    /**
     * The number of raw contacts (one per account a person is stored in) that are not deleted.
     */
    fun countRawContacts(): Int = countRows(RawContacts.CONTENT_URI, "${RawContacts.DELETED} = ?", arrayOf("0"))

    /**
     * Only _ID is projected because only the row count is used; the same "_id" column exists in
     * both the contacts and raw contacts tables. A null cursor or any exception gives 0, so a
     * caller sees 0 both for an empty table and for a failed read.
     */
    private fun countRows(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return try {
            context.contentResolver.query(uri, arrayOf(ContactsContract.Contacts._ID), selection, selectionArgs, null)
                ?.use { it.count } ?: 0
        } catch (e: Exception) {
            LogHelper.logException(tag, e)
            0
        }
    }

    /**
     * Writes contact into its source: the app's private table for "smt_private", else a new raw
     * contact in the account named by source ("" is the phone's own storage). Returns false when
     * the write fails.
     */
    fun insertContact(contact: ContactEntry): Boolean {
        // The private source never reaches the provider batch; ContactHelper's own result is
        // returned.
        if (contact.source == privateSource) {
            return ContactHelper(context).add(contact)
        }
        return try {
            // An empty source means no account, so the raw contact gets a null account name and
            // type. knownSources is computed on first use and kept for this instance, so an
            // account missing from it, for example one added later, leaves the type null.
            val accountName = contact.source.ifEmpty { null }
            val accountType = if (accountName == null) null else knownSources.firstOrNull { it.name == accountName }?.type
            val ops = ArrayList<ContentProviderOperation>()
            // This insert must stay at index 0: every data insert built by newDataInsert refers
            // back to operation 0 for its raw contact id.
            ops.add(
                ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_NAME, accountName)
                    .withValue(RawContacts.ACCOUNT_TYPE, accountType)
                    .withValue(RawContacts.STARRED, contact.starred)
                    .build()
            )
            // The name row is always added, even when every name part is empty; nickname and note
            // rows are added only when they hold text.
            ops.add(
                newDataInsert(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.PREFIX, contact.prefix)
                    .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, contact.firstName)
                    .withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, contact.middleName)
                    .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, contact.surname)
                    .withValue(CommonDataKinds.StructuredName.SUFFIX, contact.suffix)
                    .build()
            )
            if (contact.nickname.isNotEmpty()) {
                ops.add(
                    newDataInsert(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Nickname.NAME, contact.nickname)
                        .build()
                )
            }
            // List items are written as they are, one Data row each, without the empty-value
            // checks readDataRow applies.
            contact.phones.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, it.number)
                        .withValue(CommonDataKinds.Phone.NORMALIZED_NUMBER, it.normalizedNumber)
                        .withValue(CommonDataKinds.Phone.TYPE, it.type)
                        .withValue(CommonDataKinds.Phone.LABEL, it.label)
                        .build()
                )
            }
            contact.emails.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.ADDRESS, it.address)
                        .withValue(CommonDataKinds.Email.TYPE, it.type)
                        .withValue(CommonDataKinds.Email.LABEL, it.label)
                        .build()
                )
            }
            contact.addresses.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, it.street)
                        .withValue(CommonDataKinds.StructuredPostal.TYPE, it.type)
                        .withValue(CommonDataKinds.StructuredPostal.LABEL, it.label)
                        .build()
                )
            }
            contact.events.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Event.START_DATE, it.date)
                        .withValue(CommonDataKinds.Event.TYPE, it.type)
                        .build()
                )
            }
            contact.ims.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Im.DATA, it.value)
                        .withValue(CommonDataKinds.Im.PROTOCOL, it.type)
                        .withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, it.label)
                        .build()
                )
            }
            if (contact.note.isNotEmpty()) {
                ops.add(
                    newDataInsert(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Note.NOTE, contact.note)
                        .build()
                )
            }
            // The organization is always written with type work, since readDataRow keeps no type
            // for it.
            if (contact.organization.hasData) {
                ops.add(
                    newDataInsert(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Organization.COMPANY, contact.organization.company)
                        .withValue(CommonDataKinds.Organization.TITLE, contact.organization.title)
                        .withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK)
                        .build()
                )
            }
            // Every website is stored as a homepage; readDataRow keeps only the URL.
            contact.websites.forEach {
                ops.add(
                    newDataInsert(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Website.URL, it)
                        .withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_HOMEPAGE)
                        .build()
                )
            }
            // The photo is read from photoUri, or from thumbnailUri where the importer put it.
            val photoUri = contact.photoUri.ifEmpty { contact.thumbnailUri }
            if (photoUri.isNotEmpty()) {
                // A uri that cannot be opened throws, and the catch below then returns false for
                // the whole contact; a stream that decodes to no bitmap just leaves the photo row
                // out.
                val bitmap = context.contentResolver.openInputStream(Uri.parse(photoUri))?.use {
                    BitmapFactory.decodeStream(it)
                }
                if (bitmap != null) {
                    ops.add(
                        newDataInsert(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Photo.PHOTO, bitmap.bitmapToJpegBytes())
                            .build()
                    )
                    // Recycled right after its JPEG bytes were taken into the operation, before
                    // the batch runs.
                    bitmap.recycle()
                }
            }
            // Nothing is written before this call; applyBatch may throw RemoteException or
            // OperationApplicationException, and both end in the catch below with false.
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
            true
        } catch (e: Exception) {
            LogHelper.logException(tag, e)
            false
        }
    }

    /** An insert into the Data table for the raw contact that the batch's first operation adds. */
    private fun newDataInsert(mimeType: String): ContentProviderOperation.Builder =
        ContentProviderOperation.newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, mimeType)

    /**
     * The accounts contacts can be stored in: the accounts that sync contacts and every account
     * that already holds raw contacts. The phone's own storage has no account name and is shown
     * as "Phone".
     */
    fun getStorageItems(): ArrayList<StorageItem> {
        // Ordered set: the syncable accounts come first, then the accounts read from raw contacts.
        val sources = LinkedHashSet<StorageItem>()
        AccountManager.get(context).accounts.forEach {
            // getIsSyncable returns 1 for a syncable account, 0 for one that is not and a negative
            // value when unknown; only 1 counts here.
            if (ContentResolver.getIsSyncable(it, ContactsContract.AUTHORITY) == 1) {
                sources.add(StorageItem(it.name, it.type, it.name))
            }
        }
        // Unlike the account loop, this query also finds accounts that do not sync contacts, as
        // long as they hold a raw contact that is not deleted.
        context.queryCursor(
            RawContacts.CONTENT_URI,
            arrayOf(RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE),
            "${RawContacts.DELETED} = ?",
            arrayOf("0")
        ) { cursor ->
            val name = cursor.getStringValue(RawContacts.ACCOUNT_NAME) ?: ""
            val type = cursor.getStringValue(RawContacts.ACCOUNT_TYPE) ?: ""
            // Account type is kept as read, so a raw contact without an account yields name ""
            // with the type the provider stored, possibly "".
            val displayName = if (name.isEmpty()) context.getString(R.string.phone) else name
            sources.add(StorageItem(name, type, displayName))
        }
        return ArrayList(sources)
    }

    /**
     * Reads the sources, the private table's included, on a background thread and hands them to
     * callback on that thread.
     */
    fun loadSources(callback: (ArrayList<StorageItem>) -> Unit) {
        // A plain thread rather than a coroutine, so the callback must switch to the main thread
        // itself before it touches views.
        Thread {
            // The targets are copied into a new list, so changes the callback makes do not reach
            // the list getBackupTargets returned.
            callback(ArrayList(context.getBackupTargets))
        }.start()
    }
}
