package app.simcontacts

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import app.storage.BaseViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.ContactRepository
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.backup.util.getContactsDao
import app.contacts.VcfExporter
import app.model.ContactEntry
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * repository and exporter are resolved lazily through Koin's inject on first use, while
 * dispatchers is passed to the constructor.
 */
class ContactViewModel(private val dispatchers: FlowProvider, application: Application) :
    BaseViewModel(application) {
    private val repository by inject<ContactRepository>()
    private val exporter by inject<VcfExporter>()
    /**
     * Starts as Idle; only this class writes it, and observers read it through getState.
     */
    private val state = MutableLiveData<SyncResult>(SyncResult.Idle)

    /**
     * Asks for all contacts, not just SIM ones, with country prefixes left as stored; a thrown
     * exception makes getOrNull return null and so yields PhoneListFailure.
     */
    fun loadPhoneList() = viewModelScope.launch(dispatchers.trailingFlow) {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            state.value = SyncResult.PermissionDenied
            return@launch
        }
        // Set before the repository call so observers can show progress while it runs.
        state.value = SyncResult.Loading
        val result =
            runCatching { repository.getContacts(simOnly = false, replaceCountryPrefixWithPlus = false) }
        result.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        val contacts = result.getOrNull()
        state.value = if (contacts != null) SyncResult.PhoneListSuccess(contacts) else SyncResult.PhoneListFailure
    }

    /**
     * Same flow as loadPhoneList but with simOnly = true and the SimList result states.
     */
    fun loadSimList() = viewModelScope.launch(dispatchers.trailingFlow) {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            state.value = SyncResult.PermissionDenied
            return@launch
        }
        state.value = SyncResult.Loading
        val result =
            runCatching { repository.getContacts(simOnly = true, replaceCountryPrefixWithPlus = false) }
        result.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        val contacts = result.getOrNull()
        state.value = if (contacts != null) SyncResult.SimListSuccess(contacts) else SyncResult.SimListFailure
    }

    /**
     * Runs synchronously on the caller's thread. It returns true once a match is found and the
     * delete has been issued, without reading the delete count; a null cursor, no match or a
     * caught exception gives false.
     */
    fun deleteContactByPhone(phone: String): Boolean {
        val contactUri =
            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone))
        val cursor =
            getApplication<Application>().contentResolver.query(contactUri, null, null, null, null)

        if (cursor != null) {
            try {
                // Only the first matching row is used, so a number shared by two contacts deletes
                // just the first one found.
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)
                    val lookupKey = cursor.getString(columnIndex)
                    // Deleting through CONTENT_LOOKUP_URI removes the aggregate contact, not only
                    // this number.
                    val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                    getApplication<Application>().contentResolver.delete(uri, null, null)
                    return true
                }
            } catch (e: Exception) {
                LogHelper.logException("ContactViewModel", e)
            } finally {
                // Runs on every path, including the early return true, so the cursor is always
                // closed.
                cursor.close()
            }
        }
        return false
    }

    /**
     * deletedCount gets one entry per contact actually removed. For example, with 3 selected and 2
     * removed it holds [1, 1], and its size is the count.
     */
    fun deleteSelectedContacts(selectedContacts: ArrayList<ContactEntry>) = viewModelScope.launch(dispatchers.trailingFlow) {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            state.value = SyncResult.PermissionDenied
            return@launch
        }

        state.value = SyncResult.DeleteInProgress
        val delResult = runCatching {
            val deletedCount = ArrayList<Int>()
            for (contact in selectedContacts) {
                // A contact of the app's private store is deleted there, by its own row id.
                if (contact.source == "smt_private") {
                    // The DAO call is moved onto dispatchers.leadingFlow, and it counts only when
                    // deleteById reports at least one row.
                    if (withContext(dispatchers.leadingFlow) { getApplication<Application>().getContactsDao().deleteById(contact.id) } > 0) deletedCount.add(1)
                    continue
                }
                val phoneCursor = getApplication<Application>().contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,"${ContactsContract.CommonDataKinds.Phone.CONTACT_ID}=?", arrayOf(contact.contactId.toString()), null)
                if (phoneCursor != null) {
                    try {
                        phoneCursor.moveToFirst()
                        if (phoneCursor.count > 0) {
                            val phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            if (deleteContactByPhone(phone)) deletedCount.add(1)
                        }
                    } catch (e: Exception) {
                        // A failure for one contact is logged and the loop goes on; only errors
                        // thrown outside this try, such as from query, end runCatching and give
                        // PhoneDeleteFailure.
                        LogHelper.logException("ContactViewModel", e)
                    } finally {
                        phoneCursor.close()
                    }
                }
            }
            deletedCount
        }
        delResult.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        val deleted = delResult.getOrNull()
        state.value = if (deleted != null) SyncResult.PhoneDeleteSuccess(deleted) else SyncResult.PhoneDeleteFailure
    }

    /**
     * selectedContacts holds SIM _id values as strings. For each id the whole adn table is queried
     * again and scanned row by row.
     */
    fun deleteSelectedSimContacts(selectedContacts: ArrayList<String>) = viewModelScope.launch(dispatchers.trailingFlow) {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            state.value = SyncResult.PermissionDenied
            return@launch
        }

        state.value = SyncResult.DeleteInProgress
        val delResult = runCatching {
            val deletedCount = ArrayList<Int>()
            for (id in selectedContacts) {
                val cursor = getApplication<Application>().contentResolver.query(
                    Uri.parse("content://icc/adn"), null, null, null, null)
                if (cursor != null) {
                    try {
                        cursor.moveToFirst()
                        if (cursor.count > 0) {
                            do {
                                val simId = cursor.getString(cursor.getColumnIndex("_id"))
                                val name = cursor.getString(cursor.getColumnIndex("name"))
                                val phone = cursor.getString(cursor.getColumnIndex("number"))
                                // The id match ignores case; a matching row is deleted by its name
                                // and number, not by its _id.
                                if (simId.equals(id, ignoreCase = true)) {
                                    if (deleteSimContact(name, phone)) {
                                        deletedCount.add(1)
                                    }
                                }
                            } while (cursor.moveToNext())
                        }
                    } catch (e: Exception) {
                        LogHelper.logException("ContactViewModel", e)
                    } finally {
                        cursor.close()
                    }
                }
            }
            deletedCount
        }
        delResult.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        val deleted = delResult.getOrNull()
        state.value = if (deleted != null) SyncResult.SimDeleteSuccess(deleted) else SyncResult.SimDeleteFailure
    }

    /**
     * Builds a selection from whichever of name and phone are present. For example, name "Ann" and
     * phone "123" give tag='Ann' AND number='123', and a null name gives tag=''. The values go
     * straight into the text, with selectionArgs null.
     */
    fun deleteSimContact(name: String?, phone: String?) = try {
        val uri = Uri.parse("content://icc/adn")
        val selection =
            if (name != null && phone != null) "tag='$name' AND number='$phone'"
            else if (name == null && phone != null) "tag='' AND number='$phone'"
            else if (name != null) "tag='$name' AND number=''"
            else ""

        val result = getApplication<Application>().contentResolver.delete(uri, selection, null)
        result > 0
    } catch (e: IllegalStateException) {
        LogHelper.logException("ContactViewModel", e)
        false
    }

    /**
     * Has no permission check. It succeeds only when exportContacts returns EXPORT_OK, and it
     * reports exporter.exportFileName, read after the export, rather than fileNm.
     */
    fun backupSelectedContacts(fileNm: String, selectedContacts: ArrayList<ContactEntry>) = viewModelScope.launch(dispatchers.trailingFlow) {
        state.value = SyncResult.BackupInProgress
        val exportResult = runCatching { exporter.exportContacts(getApplication(), selectedContacts, fileNm) }
        exportResult.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        state.value = if (exportResult.getOrNull() == VcfExporter.ExportResult.EXPORT_OK) SyncResult.PhoneBackupSuccess(exporter.exportFileName)
        else SyncResult.PhoneBackupFailure
    }

    /**
     * Same as backupSelectedContacts except it reports the SimBackup result states.
     */
    fun backupSelectedSimContacts(fileNm: String, selectedContacts: ArrayList<ContactEntry>) = viewModelScope.launch(dispatchers.trailingFlow) {
        state.value = SyncResult.BackupInProgress
        val exportResult = runCatching { exporter.exportContacts(getApplication(), selectedContacts, fileNm) }
        exportResult.exceptionOrNull()?.let { LogHelper.logThrowable("ContactViewModel", it) }
        state.value = if (exportResult.getOrNull() == VcfExporter.ExportResult.EXPORT_OK) SyncResult.SimBackupSuccess(exporter.exportFileName)
        else SyncResult.SimBackupFailure
    }

    /**
     * Returns the same object under its read-only LiveData type, so callers can observe it but not
     * set it.
     */
    fun getState() = state as LiveData<SyncResult>
}
