/*
 * Loads one kind of backup from a folder and path on the trailingFlow dispatcher and publishes
 * progress as a BackupListState through LiveData. Each of the four loaders posts Loading, calls
 * its helper, then posts a success holding the list. It posts Error instead when the helper
 * returns null or throws, and logs the throwable. All loaders share one state, so when several run
 * at once, observers end up with whichever value was posted last.
 */
package ui.backup

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.CallHistoryHelper
import app.contacts.CalendarHelper
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.contacts.MsgHelper
import app.contacts.VcfImporter
import app.storage.BaseViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class ViewBackupViewModel(
    private val dispatchers: FlowProvider,
    application: Application
) : BaseViewModel(application) {
    /**
     * Helpers are resolved from Koin lazily, on first use inside a loader's try block, so a failed
     * lookup is reported as Error.
     */
    private val vcfImporter by inject<VcfImporter>()
    private val callHistoryHelper by inject<CallHistoryHelper>()
    private val calendarHelper by inject<CalendarHelper>()
    private val msgHelper by inject<MsgHelper>()

    /**
     * Starts as Idle until a loader runs; postValue lets loaders update it from whatever thread
     * trailingFlow uses.
     */
    private val state = MutableLiveData<BackupListState>(BackupListState.Idle)

    /**
     * Exposed read-only so only this ViewModel changes the state.
     */
    fun getState(): LiveData<BackupListState> = state

    /**
     * Returns the launched Job, which belongs to viewModelScope.
     */
    fun getCallLogList(folderName: String, path: String) = viewModelScope.launch(dispatchers.trailingFlow) {
        // Posted first so observers can show progress while the file is read.
        state.postValue(BackupListState.Loading)
        try {
            val list = callHistoryHelper.readCallLogsFromXml(folderName, path)
            // A null result from the helper means the backup could not be read and becomes Error,
            // not an empty list.
            if (list != null) {
                state.postValue(BackupListState.CallLogListSuccess(list))
            } else {
                state.postValue(BackupListState.Error)
            }
        } catch (t: Throwable) {
            // Any failure while reading is logged under TAG and reported as Error instead of
            // escaping the coroutine.
            LogHelper.logThrowable(TAG, t)
            state.postValue(BackupListState.Error)
        }
    }

    /**
     * Same flow as getCallLogList, reading contacts through vcfImporter.
     */
    fun getContactList(folderName: String, path: String) = viewModelScope.launch(dispatchers.trailingFlow) {
        state.postValue(BackupListState.Loading)
        try {
            val list = vcfImporter.readContacts(folderName, path)
            if (list != null) {
                state.postValue(BackupListState.ContactListSuccess(list))
            } else {
                state.postValue(BackupListState.Error)
            }
        } catch (t: Throwable) {
            LogHelper.logThrowable(TAG, t)
            state.postValue(BackupListState.Error)
        }
    }

    /**
     * Same flow as getCallLogList, reading calendar events through calendarHelper.
     */
    fun getCalendarList(folderName: String, path: String) = viewModelScope.launch(dispatchers.trailingFlow) {
        state.postValue(BackupListState.Loading)
        try {
            val list = calendarHelper.readCalendarsFromXml(folderName, path)
            if (list != null) {
                state.postValue(BackupListState.CalendarListSuccess(list))
            } else {
                state.postValue(BackupListState.Error)
            }
        } catch (t: Throwable) {
            LogHelper.logThrowable(TAG, t)
            state.postValue(BackupListState.Error)
        }
    }

    /**
     * Same flow as getCallLogList, reading messages through msgHelper.
     */
    fun getMsgList(folderName: String, path: String) = viewModelScope.launch(dispatchers.trailingFlow) {
        state.postValue(BackupListState.Loading)
        try {
            val list = msgHelper.parseSmsPullXml(folderName, path)
            if (list != null) {
                state.postValue(BackupListState.MsgListSuccess(list))
            } else {
                state.postValue(BackupListState.Error)
            }
        } catch (t: Throwable) {
            LogHelper.logThrowable(TAG, t)
            state.postValue(BackupListState.Error)
        }
    }

    companion object {
        /**
         * Tag under which every loader logs its failures.
         */
        const val TAG = "ViewBackupViewModel"
    }
}
