package app.model

import android.graphics.Bitmap
import android.telephony.PhoneNumberUtils

/**
 * One contact. source is the account it lives in ("smt_private" for the app's own table),
 * photoUri the full-size photo and thumbnailUri the small one; photo is set only for contacts
 * read back from the app's own table.
 */
data class ContactEntry(
    var id: Int,
    var prefix: String,
    var firstName: String,
    var middleName: String,
    var surname: String,
    var suffix: String,
    var nickname: String,
    var photoUri: String,
    var phones: ArrayList<ContactPhone>,
    var emails: ArrayList<ContactEmail>,
    var addresses: ArrayList<ContactAddress>,
    var events: ArrayList<ContactEvent>,
    var source: String,
    var starred: Int,
    var contactId: Int,
    var thumbnailUri: String,
    var photo: Bitmap?,
    var note: String,
    var organization: BackupOrg,
    var websites: ArrayList<String>,
    var ims: ArrayList<ContactIm>
) {
    var categories: ArrayList<String> = arrayListOf()

    /**
     * The name parts that are set, joined by spaces; "" when the contact has no name.
     */
    val displayName: String
        get() = listOf(prefix, firstName, middleName, surname, suffix)
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    /**
     * True when one of the contact's numbers is the same phone number as [number].
     */
    fun matchesNumber(number: String): Boolean {
        val normalized = PhoneNumberUtils.normalizeNumber(number)
        return phones.any { PhoneNumberUtils.compare(it.normalizedNumber, normalized) }
    }
}
