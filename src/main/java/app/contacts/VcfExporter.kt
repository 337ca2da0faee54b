/*
 * Writes a list of ContactEntry objects into one vCard file with the ez-vcard library and reports
 * an ExportResult. exportContacts first calls resolveExportPath, which settles the target
 * directory from the settings preference, resets the duplicate counter and lets nextAvailableFile
 * pick a name no existing file uses. Each contact is then mapped field by field into a VCard, with
 * private helpers turning Android type codes into vCard type strings. All cards are written in a
 * single pass at the end. The directory, the duplicate counter and the result counters are
 * instance state shared by every call on one exporter.
 */
package app.contacts

import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import app.backup.util.bitmapToJpegBytes
import app.backup.util.openOutputStream
import app.backup.util.parseLocalizedDate
import app.backup.util.toFileInfo
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.parameter.ImageType
import ezvcard.property.Address
import ezvcard.property.Anniversary
import ezvcard.property.Birthday
import ezvcard.property.Categories
import ezvcard.property.Email
import ezvcard.property.Impp
import ezvcard.property.Organization
import ezvcard.property.Photo
import ezvcard.property.StructuredName
import ezvcard.property.Telephone
import ezvcard.property.Title
import ezvcard.util.PartialDate
import app.model.ContactEntry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.concurrent.CancellationException

class VcfExporter(val mContext: Context) : KoinComponent {
    /**
     * Outcome of exportContacts; EXPORT_CANCELLED comes only from a CancellationException raised
     * during the export.
     */
    enum class ExportResult {
        EXPORT_FAIL,
        EXPORT_OK,
        EXPORT_PARTIAL,
        EXPORT_CANCELLED
    }

    private val tag = VcfExporter::class.java.simpleName
    private val crashlytics: FirebaseCrashlytics by inject()
    private val preferences: SharedPreferences by inject(named("setting_pref"))

    /**
     * Fallback target used when no directory is saved or the saved path is not an existing
     * directory.
     */
    val defaultDirectory = Environment.getExternalStorageDirectory().path + "/AllBackup/Contacts"

    /**
     * Set by resolveExportPath and read by nextAvailableFile, so a path must be resolved before a
     * name is picked.
     */
    private var exportDir: String? = null
    /**
     * Suffix counter for nextAvailableFile; zero means the plain name is tried.
     */
    private var duplicateCount = 0
    private var exportedCount = 0
    private var failedCount = 0

    /** The name of the file that the last export wrote, with its extension and any "(n)". */
    var exportFileName = ""
        private set

    fun resolveExportPath(fileName: String): String? {
        exportDir =
            preferences.getString(
                mContext.resources.getString(R.string.con_key),
                defaultDirectory
            )
        with(File(exportDir)) {
            // A saved path that is missing or is a plain file is replaced in the preferences by
            // the default, so later exports also start from the default.
            if (!this.exists() || !this.isDirectory) {
                with(preferences.edit()) {
                    this?.putString(mContext.resources.getString(R.string.con_key), defaultDirectory)
                    this?.commit()
                }
                exportDir = defaultDirectory
            }
        }
        // Reset before the name search so the "(n)" suffix starts over for each export instead of
        // continuing from the previous one.
        duplicateCount = 0
        with(File(exportDir)) {
            // mkdirs also creates missing parent folders on first use.
            if (!this.exists()) {
                this.mkdirs()
            }
        }
        return nextAvailableFile(fileName).absolutePath
    }

    fun exportContacts(
        context: Context,
        contacts: ArrayList<ContactEntry>,
        fileName: String
    ): ExportResult {
        // Only these two counters are reset here; resolveExportPath resets duplicateCount.
        exportedCount = 0
        failedCount = 0
        return try {
            val exportPath = resolveExportPath(fileName) ?: return ExportResult.EXPORT_FAIL
            exportFileName = File(exportPath).name
            // A null stream ends the export as EXPORT_FAIL before any contact is processed.
            val outStream =
                context.openOutputStream(File(exportPath).toFileInfo()) ?: return ExportResult.EXPORT_FAIL
            val vCards = ArrayList<VCard>()
            for (contact in contacts) {
                val vCard = VCard()
                vCard.setStructuredName(
                    StructuredName().apply {
                        prefixes.add(contact.prefix)
                        given = contact.firstName
                        additionalNames.add(contact.middleName)
                        family = contact.surname
                        suffixes.add(contact.suffix)
                    }
                )

                if (contact.displayName.isNotEmpty()) {
                    vCard.setFormattedName(contact.displayName)
                }

                for (phone in contact.phones) {
                    val vPhone = Telephone(phone.number)
                    vPhone.parameters.addType(toVcfPhoneType(phone.type, phone.label))
                    vCard.addTelephoneNumber(vPhone)
                }

                for (email in contact.emails) {
                    val vEmail = Email(email.address)
                    vEmail.parameters.addType(toVcfEmailType(email.type, email.label))
                    vCard.addEmail(vEmail)
                }

                // Only birthdays and anniversaries are exported; every other event type is
                // skipped.
                for (event in contact.events) {
                    if (event.type != CommonDataKinds.Event.TYPE_BIRTHDAY &&
                        event.type != CommonDataKinds.Event.TYPE_ANNIVERSARY
                    ) {
                        continue
                    }
                    val value = event.date.parseLocalizedDate()

                    // Dates stored without a year
                    if (event.date.contains("--")) {
                        // The year is left null so the vCard carries only the month and day taken
                        // from the parsed value.
                        val date = PartialDate.builder().year(null)
                            .month(value.monthOfYear)
                            .date(value.dayOfMonth)
                            .build()
                        if (event.type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            vCard.birthdays.add(Birthday(date))
                        } else {
                            vCard.anniversaries.add(Anniversary(date))
                        }
                    } else {
                        val cal = Calendar.getInstance()
                        // clear unsets every field, so the time of day becomes midnight rather
                        // than the current moment.
                        cal.clear()
                        cal.set(Calendar.YEAR, value.year)
                        // Calendar months start at 0, so e.g. monthOfYear 3 is stored as 2.
                        cal.set(Calendar.MONTH, value.monthOfYear - 1)
                        cal.set(Calendar.DAY_OF_MONTH, value.dayOfMonth)

                        if (event.type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            vCard.birthdays.add(Birthday(cal.time))
                        } else {
                            vCard.anniversaries.add(Anniversary(cal.time))
                        }
                    }
                }

                for (address in contact.addresses) {
                    val vAddress = Address()
                    vAddress.setStreetAddress(address.street)
                    vAddress.parameters.addType(toVcfAddressType(address.type, address.label))
                    vCard.addAddress(vAddress)
                }

                for (im in contact.ims) {
                    try {
                        // An empty label falls back to the IM value, which then serves as the
                        // service name for unknown protocols.
                        val customLabel = when {
                            im.label.isEmpty() -> im.value
                            else -> im.label
                        }
                        val vIm = when (im.type) {
                            CommonDataKinds.Im.PROTOCOL_AIM -> Impp.aim(im.value)
                            CommonDataKinds.Im.PROTOCOL_QQ -> Impp("QQ", im.value)
                            CommonDataKinds.Im.PROTOCOL_MSN -> Impp.msn(im.value)
                            CommonDataKinds.Im.PROTOCOL_ICQ -> Impp.icq(im.value)
                            CommonDataKinds.Im.PROTOCOL_YAHOO -> Impp.yahoo(im.value)
                            CommonDataKinds.Im.PROTOCOL_SKYPE -> Impp.skype(im.value)
                            CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK -> Impp("Hangouts", im.value)
                            CommonDataKinds.Im.PROTOCOL_JABBER -> Impp("Jabber", im.value)
                            else -> if (customLabel.isEmpty()) {
                                continue
                            } else {
                                Impp(customLabel.replace(" ", ""), im.value.replace(" ", ""))
                            }
                        }
                        vCard.addImpp(vIm)
                    } catch (e: Exception) {
                        // A failure drops only this IM; its fields go to Crashlytics as a custom
                        // key and the loop moves on to the next one.
                        crashlytics.setCustomKey("Contact IMs", "Label: ${im.label} Value: ${im.value} Type: ${im.type}")
                        LogHelper.logException(tag, e)
                    }
                }

                if (contact.note.isNotEmpty()) {
                    vCard.addNote(contact.note)
                }

                // Company and title are added together whenever hasData is true.
                if (contact.organization.hasData) {
                    vCard.setOrganization(
                        Organization().apply {
                            values.add(contact.organization.company)
                        }
                    )
                    vCard.titles.add(Title(contact.organization.title))
                }

                // Each group becomes its own Categories property rather than one shared list.
                for (group in contact.categories) {
                    vCard.addCategories(Categories().apply { values.add(group) })
                }

                if (contact.photoUri.isNotEmpty()) {
                    try {
                        // If the stored photo URI cannot be found, the photo is read from the
                        // contact row identified by contact.id instead.
                        val photoStream = try {
                            context.contentResolver.openInputStream(Uri.parse(contact.photoUri))
                        } catch (error: FileNotFoundException) {
                            // Fall back to the photo stored with the contact
                            val uri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI,
                                contact.id.toLong()
                            )
                            ContactsContract.Contacts.openContactPhotoInputStream(
                                context.contentResolver, uri
                            )
                        }

                        // The bitmap is decoded, re-encoded as JPEG bytes and recycled only after
                        // the bytes exist; any failure is logged and the contact is still exported
                        // without a photo.
                        if (photoStream != null) {
                            val photoBitmap = photoStream.use { BitmapFactory.decodeStream(it) }
                            val defaultSizeBytes = photoBitmap.bitmapToJpegBytes()
                            vCard.addPhoto(Photo(defaultSizeBytes, ImageType.JPEG))
                            photoBitmap.recycle()
                        }

                    } catch (e: Exception) {
                        LogHelper.logException(tag, e)
                    }
                }

                // exportedCount counts contacts added to vCards, so an empty contacts list ends as
                // EXPORT_FAIL.
                vCards.add(vCard)
                exportedCount++
            }
            // All cards are written in one call, and use closes the stream even if writing throws.
            outStream.use { Ezvcard.write(vCards).go(it) }
            when {
                exportedCount == 0 -> ExportResult.EXPORT_FAIL
                failedCount > 0 -> ExportResult.EXPORT_PARTIAL
                else -> ExportResult.EXPORT_OK
            }
        } catch (e: CancellationException) {
            ExportResult.EXPORT_CANCELLED
        } catch (e: Exception) {
            LogHelper.logException(tag, e)
            ExportResult.EXPORT_FAIL
        }
    }

    /**
     * Recurses with the original fileName each time so suffixes never stack: "contacts" is tried
     * first, then "contacts(1)", "contacts(2)" and so on, each with the VCF extension appended
     * when missing; duplicateCount keeps the last suffix tried.
     */
    fun nextAvailableFile(fileName: String): File {
        var fN = fileName
        if (duplicateCount > 0) {
            // A trailing extension, matched case-insensitively, is cut off so the "(n)" suffix
            // goes before it.
            val base = if (fileName.endsWith(AppConstants.vcfExtension, ignoreCase = true)) fileName.dropLast(AppConstants.vcfExtension.length) else fileName
            fN = "$base($duplicateCount)"
        }
        var file =
            if (fN.endsWith(AppConstants.vcfExtension, ignoreCase = true)) {
                File(exportDir, fN)
            } else {
                File(exportDir, fN + AppConstants.vcfExtension)
            }
        if (file.exists()) {
            duplicateCount++
            file = nextAvailableFile(fileName)
        }
        return file
    }

    /**
     * Codes outside the mapped set, such as custom types, fall back to the user's label as the
     * vCard type; the email and phone helpers below follow the same rule.
     */
    private fun toVcfAddressType(type: Int, label: String): String {
        return when (type) {
            CommonDataKinds.StructuredPostal.TYPE_HOME -> "HOME"
            CommonDataKinds.StructuredPostal.TYPE_WORK -> "WORK"
            CommonDataKinds.StructuredPostal.TYPE_OTHER -> "OTHER"
            else -> label
        }
    }

    private fun toVcfEmailType(type: Int, label: String): String {
        return when (type) {
            CommonDataKinds.Email.TYPE_HOME -> "HOME"
            CommonDataKinds.Email.TYPE_WORK -> "WORK"
            CommonDataKinds.Email.TYPE_OTHER -> "OTHER"
            CommonDataKinds.Email.TYPE_MOBILE -> "MOBILE"
            else -> label
        }
    }

    /**
     * Fax types combine the place and FAX into one string, giving two type values in a single
     * parameter.
     */
    private fun toVcfPhoneType(type: Int, label: String): String {
        return when (type) {
            CommonDataKinds.Phone.TYPE_HOME -> "HOME"
            CommonDataKinds.Phone.TYPE_MOBILE -> "CELL"
            CommonDataKinds.Phone.TYPE_WORK -> "WORK"
            CommonDataKinds.Phone.TYPE_FAX_WORK -> "WORK;FAX"
            CommonDataKinds.Phone.TYPE_FAX_HOME -> "HOME;FAX"
            CommonDataKinds.Phone.TYPE_PAGER -> "PAGER"
            CommonDataKinds.Phone.TYPE_OTHER -> "OTHER"
            CommonDataKinds.Phone.TYPE_MAIN -> "PREF"
            else -> label
        }
    }
}
