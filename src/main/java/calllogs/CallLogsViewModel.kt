/*
 * Runs three call-log operations on viewModelScope with dispatchers.trailingFlow and reports each
 * through one MutableLiveData of ViewState. Loading and backing up go through a lazily built
 * CallHistoryHelper, while deleting goes straight to the content resolver. Each operation posts an
 * in-progress state first, then exactly one outcome, and any exception is logged through LogHelper
 * instead of escaping the coroutine. Each function returns its Job so a caller can cancel or wait
 * for it.
 */
package calllogs

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.provider.CallLog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.AppUtils
import app.contacts.CallHistoryHelper
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.model.CallLogEntry
import app.storage.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import resolve.ContentSourceLoader

/**
 * Lists, backs up and deletes call logs through [CallHistoryHelper], built like MessageViewModel.
 */
class CallLogsViewModel(private val dispatchers: FlowProvider, application: Application) :
    BaseViewModel(application) {

    /**
     * Built on first use with the Application from getApplication. Only loadCallLogs and
     * backupCallLogs touch it; deleteCallLogs never does.
     */
    private val repository by lazy { CallHistoryHelper(this.getApplication()) }

    private val state: MutableLiveData<ViewState> = MutableLiveData()

    /**
     * Callers get a read-only LiveData, so only this class can write a state.
     */
    fun viewState(): LiveData<ViewState> = state

    fun loadCallLogs(): Job = viewModelScope.launch(dispatchers.trailingFlow) {
        state.value = ViewState.Loading
        // A null result (permissions missing) is reported as Error, just like an exception.
        runCatching { repository.getCallHistoryList(null) }
            .onSuccess { callLogs ->
                if (callLogs != null) {
                    state.value = ViewState.Loaded(callLogs)
                } else {
                    state.value = ViewState.Error
                }
            }
            .onFailure { throwable ->
                LogHelper.logThrowable("CallLogsViewModel", throwable)
                state.value = ViewState.Error
            }
    }

    fun backupCallLogs(fileNm: String, selectedCalls: ArrayList<CallLogEntry>): Job =
        viewModelScope.launch(dispatchers.trailingFlow) {
            state.value = ViewState.CreatingBackup
            // A null uri skips writing altogether and ends in BackupFailed without any log entry.
            val outputUri = repository.getFilePath(fileNm)
            if (outputUri != null) {
                runCatching { repository.writeCallLogBackup(selectedCalls, outputUri) }
                    .onSuccess { writeResult ->
                        when (writeResult) {
                            // BackupReady carries the display name that ContentSourceLoader
                            // resolves for the written uri, not the fileNm passed in.
                            AppUtils.BackupResult.BACKUP_OK -> state.value = ViewState.BackupReady(ContentSourceLoader.displayName(getApplication(), outputUri))
                            AppUtils.BackupResult.BACKUP_OUT_OF_SPACE -> state.value = ViewState.OutOfSpace
                            else -> state.value = ViewState.BackupFailed
                        }
                    }
                    .onFailure { throwable ->
                        LogHelper.logThrowable("CallLogsViewModel", throwable)
                        state.value = ViewState.BackupFailed
                    }
            } else {
                state.value = ViewState.BackupFailed
            }
        }

    fun deleteCallLogs(selectedCalls: ArrayList<CallLogEntry>): Job =
        viewModelScope.launch(dispatchers.trailingFlow) {
            // The permission is checked before Deleting is posted. Without WRITE_CALL_LOG the
            // screen goes straight to NeedPermission and no row is touched.
            if (ContextCompat.checkSelfPermission(
                    getApplication(),
                    Manifest.permission.WRITE_CALL_LOG
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                state.value = ViewState.NeedPermission
                return@launch
            }

            state.value = ViewState.Deleting
            runCatching {
                val deletedCalls = arrayListOf<Int>()
                for (item in selectedCalls) {
                    // Each entry is deleted by its own call, matching its cid against _ID. If two
                    // entries share a cid, the second call removes 0 rows and adds nothing to the
                    // list.
                    val rowsDeleted = getApplication<Application>().contentResolver.delete(
                        CallLog.Calls.CONTENT_URI,
                        "${CallLog.Calls._ID} = ?",
                        arrayOf(item.cid)
                    )
                    // The list holds row counts, not ids. For example, three selected calls where
                    // one was already gone give [1, 1], so its size is the number of entries that
                    // removed a row.
                    if (rowsDeleted > 0) {
                        deletedCalls.add(rowsDeleted)
                    }
                }
                // If any delete throws, the counts gathered so far are dropped and Failed is
                // posted, but rows already deleted stay deleted.
                deletedCalls
            }
                .onSuccess { deletedCalls -> state.value = ViewState.Deleted(deletedCalls) }
                .onFailure { throwable ->
                    LogHelper.logThrowable("CallLogsViewModel", throwable)
                    state.value = ViewState.Failed
                }
        }
}
