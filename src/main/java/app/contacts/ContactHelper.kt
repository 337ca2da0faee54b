/*
 * Converts contacts between ContactEntry, the app's in-memory form, and ContactRecord rows stored
 * through the contacts DAO. add maps an entry to a record, loading its photo from the media store
 * and encoding it with bitmapToJpegBytes, then inserts it. getContacts loads all records and maps
 * each one back, decoding the stored photo bytes into a bitmap and blanking the photo URIs.
 */
package app.contacts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import app.backup.util.bitmapToJpegBytes
import app.backup.util.createDefaultData
import app.backup.util.createEmptyBackupInfo
import app.backup.util.getContactsDao
import app.backup.util.getMaxPhotoDimension
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.ContactRecord

class ContactHelper(private val context: Context) {

    /**
     * An empty URI gives an empty array rather than null. Otherwise the photo is scaled to a
     * square twice getMaxPhotoDimension on each side, ignoring its aspect ratio: a dimension of
     * 360 gives 720 by 720.
     */
    private fun loadPhotoBytes(photoUri: String): ByteArray {
        val imageBytes: ByteArray
        if (photoUri.isEmpty()) {
            imageBytes = byteArrayOf()
        } else {
            val photo = MediaStore.Images.Media.getBitmap(context.contentResolver, Uri.parse(photoUri))
            val maxSize = context.getMaxPhotoDimension() * 2
            val scaledPhoto = Bitmap.createScaledBitmap(photo, maxSize, maxSize, false)
            imageBytes = scaledPhoto.bitmapToJpegBytes().apply {
                // apply runs after the bytes are produced, so recycling the scaled copy cannot
                // affect them.
                scaledPhoto.recycle()
            }
        }
        return imageBytes
    }

    private fun toRecord(contact: ContactEntry): ContactRecord {
        val data = createDefaultData() 
        // An id of 0 is stored as no id
        data.id = if (contact.id == 0) null else contact.id
        data.prefix = contact.prefix
        data.firstName = contact.firstName
        data.middleName = contact.middleName
        data.surname = contact.surname
        data.suffix = contact.suffix
        data.nickname = contact.nickname
        data.photo = loadPhotoBytes(contact.photoUri)
        data.phoneNumbers = contact.phones
        data.emails = contact.emails
        data.events = contact.events
        data.starred = contact.starred
        data.addresses = contact.addresses
        data.notes = contact.note
        data.company = contact.organization.company
        data.jobPosition = contact.organization.title
        data.websites = contact.websites
        data.ims = contact.ims
        return data
    }

    fun add(contact: ContactEntry): Boolean {
        val entry = toRecord(contact)
        // Success means the DAO returned a positive row id; zero or a negative value counts as
        // failure.
        return context.getContactsDao().insert(entry) > 0L
    }

    private fun toContact(data: ContactRecord?): ContactEntry? {
        if (data == null) {
            return null
        }
        var bm: Bitmap? = null
        // A photo too large to decode leaves bm null, so the contact is still returned without a
        // picture.
        try {
            if (data.photo != null) {
                bm = BitmapFactory.decodeByteArray(data.photo, 0, data.photo!!.size)
            }
        }catch (oome: OutOfMemoryError) {
        }

        val contact = context.createEmptyBackupInfo
        // Throws if the stored record has no id. contactId below reuses the same id.
        contact.id = data.id!!
        contact.prefix = data.prefix
        contact.firstName = data.firstName
        contact.middleName = data.middleName
        contact.surname = data.surname
        contact.suffix = data.suffix
        contact.nickname = data.nickname
        // Photo and thumbnail URIs are blanked, so the picture is carried only by the decoded
        // bitmap in photo.
        contact.photoUri = ""
        contact.phones = data.phoneNumbers
        contact.emails = data.emails
        contact.addresses = data.addresses
        contact.events = data.events
        contact.source = "smt_private"
        contact.starred = data.starred
        contact.contactId = data.id!!
        contact.thumbnailUri = ""
        contact.photo = bm
        contact.note = data.notes
        contact.organization = BackupOrg(data.company, data.jobPosition)
        contact.websites = data.websites
        contact.ims = data.ims
        return contact
    }

    fun getContacts(): ArrayList<ContactEntry?> {
        val contactRecords = context.getContactsDao().all
        val contacts = contactRecords.map { toContact(it) }
        // toMutableList returns an ArrayList, so the cast holds; null records become null entries
        // in the list.
        return contacts.toMutableList() as ArrayList<ContactEntry?>
    }
}
