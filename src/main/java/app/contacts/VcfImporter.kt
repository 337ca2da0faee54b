/*
 * Turns vCard data into ContactEntry objects, either inserting each one into the injected
 * ContactRepository (importContacts) or returning them as a list (readContacts). Both methods open
 * a file path or an app asset and let ez-vcard parse every card. They then map names, phones,
 * emails, addresses, events, organization, websites, first photo and IM handles with the same
 * field-by-field logic and the type-to-int helpers. importContacts keeps per-call counters in two
 * fields, so concurrent calls on one instance would share them. It reports progress on the main
 * thread and sums up the run as an ImportResult.
 */
package app.contacts

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import app.model.BackupOrg
import app.model.ContactAddress
import app.model.ContactEmail
import app.model.ContactEntry
import app.model.ContactEvent
import app.model.ContactIm
import app.model.ContactPhone
import app.backup.util.createCacheImageFile
import app.backup.util.getFileUri
import app.backup.util.normalizePhoneNumber
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ezvcard.Ezvcard
import ezvcard.property.DateOrTimeProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLDecoder
import java.util.Date
import java.util.concurrent.CancellationException

class VcfImporter(val context: Context) : KoinComponent {

    /**
     * importContacts resets these counters, so its result reflects the current file only.
     */
    private var importedCount = 0
    /**
     * Incremented only in the general exception handler, which also ends the loop, so it is at
     * most 1 per importContacts call.
     */
    private var failedCount = 0
    /**
     * Both dependencies are resolved lazily through Koin on first access.
     */
    private val repository: ContactRepository by inject()
    private val crashlytics: FirebaseCrashlytics by inject()

    /**
     * java.util.Date counts years from 1900 and months from 0, e.g. year 90, month 2, date 5 gives
     * "1990-03-05"; String.format uses the default locale.
     */
    private fun formatDate(date: Date): String =
            (date.year + 1900).toString() + "-" +
            String.format("%02d", date.month + 1) + "-" +
            String.format("%02d", date.date)

    /** A date without a year (PartialDate, as VcfExporter writes it) gives "--MM-dd"; free text stays as it is. */
    private fun formatDate(property: DateOrTimeProperty): String = property.date?.let { formatDate(it) }
        ?: property.partialDate?.let { String.format("--%02d-%02d", it.month, it.date) } ?: property.text.orEmpty()

    /**
     * Matching ignores case ("work" gives 2); any other value gives 0, and callers then keep the
     * raw type text as a custom label.
     */
    private fun addressTypeToInt(addressType: String): Int = when (addressType.toUpperCase()) {
        "HOME" -> 1
        "WORK" -> 2
        "OTHER" -> 3
        else -> 0
    }

    /**
     * Same scheme as addresses plus MOBILE as 4; unknown types give 0 so the caller stores the raw
     * label.
     */
    private fun emailTypeToInt(emailType: String): Int = when (emailType.toUpperCase()) {
        "HOME" -> 1
        "WORK" -> 2
        "OTHER" -> 3
        "MOBILE" -> 4
        else -> 0
    }

    /**
     * The second TYPE refines HOME and WORK into fax types, e.g. [WORK, FAX] gives 4 and [HOME,
     * FAX] gives 5, while [WORK] alone gives 3.
     */
    private fun phoneTypeToInt(phoneType: String, extraType: String?): Int {
        val phoneTypeUc = phoneType.toUpperCase()
        val extraTypeUc = extraType?.toUpperCase()
        return when (phoneTypeUc) {
            "FAX" -> 4
            "CELL" -> 2
            "HOME" -> if (extraTypeUc == "FAX") 5 else 1
            "MAIN", "PREF" -> 12
            "WORK" -> if (extraTypeUc == "FAX") 4 else 3
            "OTHER" -> 7
            "PAGER" -> 6
            "HOME;FAX" -> 5
            "WORK;FAX" -> 4
            else -> 0
        }
    }

    /**
     * Returns "" when the card has no photo data; otherwise it decodes the bytes and re-encodes
     * them as JPEG at quality 100 into a new cache file, one file per call, returning that file's
     * URI string.
     */
    private fun savePhotoToCache(imageData: ByteArray?): String {
        if (imageData == null) return ""
        val photoFile = context.createCacheImageFile
        val photoBmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        FileOutputStream(photoFile).use {
            photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return context.getFileUri(photoFile).toString()
    }

    /**
     * Cards are inserted one by one, so contacts inserted before a cancellation or exception stay
     * in the repository.
     */
    suspend fun importContacts(filename: String, accountName: String, progressListener: ProgressListener?): ImportResult {
        val stream: InputStream
        var requested = 0
        var imported = 0
        // Reset so the result below reflects only this call.
        importedCount = 0
        failedCount = 0
        try {
            // A value containing "/" is opened as a filesystem path; anything else is looked up by
            // name in the app's assets.
            stream = if (filename.contains("/")) {
                FileInputStream(File(filename))
            } else context.assets.open(filename)
            // The whole file is parsed into memory and the stream is closed before any card is
            // processed; requested is the card count used as the progress total.
            val vCards = stream.use { Ezvcard.parse(it).all() }
            requested = vCards.size
            vCards.forEach { contact ->
                val fullName = contact.structuredName
                val namePrefix = fullName?.prefixes?.firstOrNull() ?: ""
                val firstName = fullName?.given ?: ""
                val middleName = fullName?.additionalNames?.firstOrNull() ?: ""
                val lastName = fullName?.family ?: ""
                val nameSuffix = fullName?.suffixes?.firstOrNull() ?: ""
                val nickname = contact.nickname?.values?.firstOrNull() ?: ""
                val phones = ArrayList<ContactPhone>()
                contact.telephoneNumbers.forEach {
                    val phoneNumber = it.text
                    // With no TYPE the default "MOBILE" falls into the unknown branch, giving type
                    // 0 and, since there is no first type, an empty label.
                    val phoneType = phoneTypeToInt(it.types.firstOrNull()?.value ?: "MOBILE", it.types.getOrNull(1)?.value)
                    val phoneTypeLabel = if (phoneType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    val normalizedNumber = phoneNumber.normalizePhoneNumber()
                    phones.add(ContactPhone(phoneNumber, phoneType, phoneTypeLabel, normalizedNumber))
                }
                val emails = ArrayList<ContactEmail>()
                contact.emails.forEach {
                    val emailAddress = it.value
                    val emailType = emailTypeToInt(it.types.firstOrNull()?.value ?: "HOME")
                    val emailTypeLabel = if (emailType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    emails.add(ContactEmail(emailAddress, emailType, emailTypeLabel))
                }
                val addresses = ArrayList<ContactAddress>()
                contact.addresses.forEach {
                    val compiledAddress = it.streetAddress
                    val addressType = addressTypeToInt(it.types.firstOrNull()?.value ?: "HOME")
                    val addressTypeLabel = if (addressType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    // Only the street part is used, and addresses with an empty or missing street
                    // are dropped.
                    if (!compiledAddress.isNullOrEmpty()) {
                        addresses.add(ContactAddress(compiledAddress, addressType, addressTypeLabel))
                    }
                }
                val events = ArrayList<ContactEvent>()
                contact.birthdays.forEach {
                    // Birthdays are stored as event type 3 and anniversaries as type 1, each
                    // through formatDate.
                    events.add(ContactEvent(formatDate(it), 3))
                }
                contact.anniversaries.forEach {
                    events.add(ContactEvent(formatDate(it), 1))
                }
                // company takes the first NOTE value, title the first ORG value and role the first
                // TITLE, and BackupOrg receives title and role in that order.
                val company = contact.notes.firstOrNull()?.value ?: ""
                val title = contact.organization?.values?.firstOrNull() ?: ""
                val role = contact.titles?.firstOrNull()?.value ?: ""
                val organization = BackupOrg(title, role)
                val websites = ArrayList<String>(contact.urls.size)
                contact.urls.forEach {
                    websites.add(it.value)
                }
                // Only the first PHOTO is kept; cards without one get an empty photo string.
                val photo = savePhotoToCache(contact.photos.firstOrNull()?.data)
                val ims = ArrayList<ContactIm>()
                contact.impps.forEach {
                    val protocol = it.uri.scheme
                    // The username is everything after "scheme:" with percent escapes decoded,
                    // e.g. "skype:john%20doe" gives "john doe".
                    val username = URLDecoder.decode(it.uri.toString().substring((it.uri.scheme.length + 1)), "UTF-8")
                    val protocolId = when {
                        it.isAim -> 0
                        it.isYahoo -> 2
                        it.isMsn -> 1
                        it.isIcq -> 6
                        it.isSkype -> 3
                        protocol == "Hangouts" -> 5
                        protocol == "QQ" -> 4
                        protocol == "Jabber" -> 7
                        else -> -1
                    }
                    // Schemes not matched above get id -1 and keep their decoded scheme name as a
                    // custom protocol.
                    val customProtocol = if (protocolId == -1) URLDecoder.decode(protocol,"UTF-8") else ""
                    ims.add(ContactIm(username, protocolId, customProtocol))
                }
                // Built with id 0 and the target accountName, then passed to the repository for
                // insertion.
                val backup = ContactEntry(0, namePrefix, firstName, middleName, lastName, nameSuffix, nickname, "", phones, emails, addresses, events, accountName, 0, 0, photo, null, company, organization, websites, ims)

                // Without a name or organization, the formatted name becomes the company
                if (backup.displayName.isEmpty() && backup.organization.isEmpty()) {
                    val name = contact.formattedName?.value
                    if (name != null && name.isNotEmpty()) backup.organization.company = name
                }
                // Counting and progress happen only when the insert returns true; a false result
                // is neither counted as imported nor as failed.
                if (repository.insertContact(backup)) {
                    importedCount++
                    imported++
                    withContext(Dispatchers.Main) {
                        // Listeners are called on the main dispatcher, so they may touch UI;
                        // progress is reported as (total cards, inserted so far).
                        progressListener?.onProgress(requested, imported)
                    }
                }
            }
        } catch (_: CancellationException) {
            // Coroutine cancellation uses this exception type, so a cancelled import returns here
            // even when some contacts were already inserted.
            return ImportResult.IMPORT_CANCELLED
        } catch (e: Exception) {
            // Any other error, including an unreadable file, aborts the remaining cards.
            LogHelper.logException("VcfImport", e)
            failedCount++
        }
        // E.g. 5 cards, 3 inserted, then an exception gives IMPORT_PARTIAL; zero successful
        // inserts gives IMPORT_FAIL even when no exception occurred.
        return when {
            importedCount == 0 -> ImportResult.IMPORT_FAIL
            failedCount > 0 -> ImportResult.IMPORT_PARTIAL
            else -> ImportResult.IMPORT_OK
        }
    }

    /**
     * Maps cards exactly as importContacts does but without an account or insertion, and returns
     * every card built before any exception, so a failure yields a shorter or empty list rather
     * than an error.
     */
    fun readContacts(folderName: String, path: String): ArrayList<ContactEntry> {
        val contacts = ArrayList<ContactEntry>()
        try {
            // Same path-or-asset rule as importContacts; folderName is not used to open anything.
            val stream: InputStream = if (path.contains("/")) {
                FileInputStream(File(path))
            } else context.assets.open(path)
            val vCards = stream.use { Ezvcard.parse(it).all() }
            vCards.forEach { contact ->
                val fullName = contact.structuredName
                val namePrefix = fullName?.prefixes?.firstOrNull() ?: ""
                val firstName = fullName?.given ?: ""
                val middleName = fullName?.additionalNames?.firstOrNull() ?: ""
                val lastName = fullName?.family ?: ""
                val nameSuffix = fullName?.suffixes?.firstOrNull() ?: ""
                val nickname = contact.nickname?.values?.firstOrNull() ?: ""
                val phones = ArrayList<ContactPhone>()
                contact.telephoneNumbers.forEach {
                    val phoneNumber = it.text
                    val phoneType = phoneTypeToInt(it.types.firstOrNull()?.value ?: "MOBILE", it.types.getOrNull(1)?.value)
                    val phoneTypeLabel = if (phoneType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    val normalizedNumber = phoneNumber.normalizePhoneNumber()
                    phones.add(ContactPhone(phoneNumber, phoneType, phoneTypeLabel, normalizedNumber))
                }
                val emails = ArrayList<ContactEmail>()
                contact.emails.forEach {
                    val emailAddress = it.value
                    val emailType = emailTypeToInt(it.types.firstOrNull()?.value ?: "HOME")
                    val emailTypeLabel = if (emailType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    emails.add(ContactEmail(emailAddress, emailType, emailTypeLabel))
                }
                val addresses = ArrayList<ContactAddress>()
                contact.addresses.forEach {
                    val compiledAddress = it.streetAddress
                    val addressType = addressTypeToInt(it.types.firstOrNull()?.value ?: "HOME")
                    val addressTypeLabel = if (addressType == 0) it.types.firstOrNull()?.value ?: "" else ""
                    if (!compiledAddress.isNullOrEmpty()) {
                        addresses.add(ContactAddress(compiledAddress, addressType, addressTypeLabel))
                    }
                }
                val events = ArrayList<ContactEvent>()
                contact.birthdays.forEach {
                    events.add(ContactEvent(formatDate(it), 3))
                }
                contact.anniversaries.forEach {
                    events.add(ContactEvent(formatDate(it), 1))
                }
                val company = contact.notes.firstOrNull()?.value ?: ""
                val title = contact.organization?.values?.firstOrNull() ?: ""
                val role = contact.titles?.firstOrNull()?.value ?: ""
                val organization = BackupOrg(title, role)
                val websites = ArrayList<String>(contact.urls.size)
                contact.urls.forEach {
                    websites.add(it.value)
                }
                val photo = savePhotoToCache(contact.photos.firstOrNull()?.data)
                val ims = ArrayList<ContactIm>()
                contact.impps.forEach {
                    val protocol = it.uri.scheme
                    val username = URLDecoder.decode(it.uri.toString().substring((it.uri.scheme.length + 1)), "UTF-8")
                    val protocolId = when {
                        it.isAim -> 0
                        it.isYahoo -> 2
                        it.isMsn -> 1
                        it.isIcq -> 6
                        it.isSkype -> 3
                        protocol == "Hangouts" -> 5
                        protocol == "QQ" -> 4
                        protocol == "Jabber" -> 7
                        else -> -1
                    }
                    val customProtocol = if (protocolId == -1) URLDecoder.decode(protocol,"UTF-8") else ""
                    ims.add(ContactIm(username, protocolId, customProtocol))
                }
                // The empty account name marks these entries as not tied to any account.
                val backup = ContactEntry(0, namePrefix, firstName, middleName, lastName, nameSuffix, nickname, "", phones, emails, addresses, events, "", 0, 0, photo, null, company, organization, websites, ims)

                // Without a name or organization, the formatted name becomes the company
                if (backup.displayName.isEmpty() && backup.organization.isEmpty()) {
                    val name = contact.formattedName?.value
                    if (name != null && name.isNotEmpty()) backup.organization.company = name
                }
                contacts.add(backup)
            }
        } catch (e: Exception) {
            // These keys record the length of folderName's file and the two storage permission
            // states alongside the logged exception.
            crashlytics.setCustomKey("Folder files", "Size: ${File(folderName).length()}")
            crashlytics.setCustomKey("Read Storage", "Granted: ${ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED}")
            crashlytics.setCustomKey("Write Storage", "Granted: ${ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED}")
            LogHelper.logException("VcfImport", e)
        }
        return contacts
    }

    /**
     * IMPORT_CANCELLED is returned only by the cancellation handler; the other three come from the
     * final counter check.
     */
    enum class ImportResult { IMPORT_FAIL, IMPORT_OK, IMPORT_PARTIAL, IMPORT_CANCELLED }
}
