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
import app.model.BackupLocation
import app.model.ContactEntry
import app.model.ContactRecord

class ContactHelper(private val context: Context) {

    /**
     * An empty URI gives an empty array, not null. Otherwise the photo is stretched to a square
     * twice getMaxPhotoDimension on each side, and its aspect ratio is lost. For example, 360
     * gives 720x720.
     */
    private fun loadPhotoBytes(photoUri: String): ByteArray {
        val imageBytes: ByteArray
        if (photoUri.isEmpty()) {
            imageBytes = byteArrayOf()
        } else {
            val photo = MediaStore.Images.Media.getBitmap(context.contentResolver, Uri.parse(photoUri))
            val maxSize = getMaxPhotoDimension(context) * 2
            val scaledPhoto = Bitmap.createScaledBitmap(photo, maxSize, maxSize, false)
            // The scaled bitmap is recycled once its JPEG bytes exist, so it must not be used
            // after this.
            imageBytes = bitmapToJpegBytes(scaledPhoto).apply {
                scaledPhoto.recycle()
            }
        }
        return imageBytes
    }

    private fun toRecord(contact: ContactEntry): ContactRecord {
        val data = createDefaultData() 
        // An id of 0 is stored as no id
        data.id = if (contact.id == 0) null else contact.id
        data.displayName = contact.displayName
        data.firstName = contact.firstName
        data.lastName = contact.lastName
        data.middleName = contact.middleName
        data.nickname = contact.nickname
        data.organization = contact.organization
        data.photoBytes = loadPhotoBytes(contact.photoUri)
        data.phone = contact.phone
        data.groupId = contact.groupId
        data.accountName = contact.accountName
        data.email = contact.email
        data.birthday = contact.birthday
        data.note = contact.note
        data.locationName = contact.location.name
        data.locationPath = contact.location.path
        data.lastModified = contact.lastModified
        data.sortKey = contact.sortKey
        return data
    }

    fun add(contact: ContactEntry): Boolean {
        val entry = toRecord(contact)
        // Any insert result above 0 counts as success.
        return getContactsDao(context).insert(entry) > 0L
    }

    /**
     * A null record maps to a null entry. If decoding the photo runs out of memory, the entry
     * keeps a null photo instead of failing.
     */
    private fun toContact(data: ContactRecord?): ContactEntry? {
        if (data == null) {
            return null
        }
        var bm: Bitmap? = null
        try {
            if (data.photoBytes != null) {
                bm = BitmapFactory.decodeByteArray(data.photoBytes, 0, data.photoBytes!!.size)
            }
        }catch (oome: OutOfMemoryError) {
        }

        val contact = createEmptyBackupInfo(context)
        // Throws if the stored record has no id. rawId below reuses the same id.
        contact.id = data.id!!
        contact.displayName = data.displayName
        contact.firstName = data.firstName
        contact.lastName = data.lastName
        contact.middleName = data.middleName
        contact.nickname = data.nickname
        contact.organization = data.organization
        contact.sourceId = ""
        contact.phone = data.phone
        contact.groupId = data.groupId
        contact.birthday = data.birthday
        contact.accountName = data.accountName
        contact.accountType = "smt_private"
        contact.email = data.email
        contact.rawId = data.id!!
        contact.syncId = ""
        contact.photo = bm
        contact.note = data.note
        contact.location = BackupLocation(data.locationName, data.locationPath)
        contact.lastModified = data.lastModified
        contact.sortKey = data.sortKey
        return contact
    }

    /**
     * Gives one entry per stored record, in the DAO's order. Null records stay as null entries.
     */
    fun getContacts(): ArrayList<ContactEntry?> {
        val contactRecords = getContactsDao(context).all
        val contacts = contactRecords.map { toContact(it) }
        return contacts.toMutableList() as ArrayList<ContactEntry?>
    }
}
