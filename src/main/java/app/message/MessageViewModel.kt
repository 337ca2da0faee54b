/*
 * Loads, backs up and deletes SMS messages in coroutines launched in viewModelScope on
 * dispatchers.trailingFlow, each publishing its progress and outcome to one shared MessageState
 * LiveData. Listing and backup go through the lazily built MsgHelper, while deletion calls the
 * content resolver directly. Thrown exceptions are logged and mapped to failure states. All jobs
 * write the same state, so overlapping calls interleave and the last write wins.
 */
package app.message

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.AppUtils
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.contacts.MsgHelper
import app.model.MessageEntry
import app.storage.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import resolve.ContentSourceLoader

class MessageViewModel(private val dispatchers: FlowProvider, application: Application) :
    BaseViewModel(application) {

    /**
     * MsgHelper is built on first access, from the first coroutine that needs it, and reused
     * afterwards.
     */
    private val repositoryLazy = lazy { MsgHelper(this.getApplication()) }
    private val repository by repositoryLazy

    /**
     * Starts as Idle so observers receive a value before any operation runs.
     */
    private val state: MutableLiveData<MessageState> =
        MutableLiveData(MessageState.Idle)

    fun getState(): LiveData<MessageState> = state

    fun getMsgList(): Job = viewModelScope.launch(dispatchers.trailingFlow) {
        state.value = MessageState.Loading
        runCatching { repository.getSmsList(null) }
            .onSuccess { messages ->
                if (messages != null) {
                    state.value = MessageState.MsgListSuccess(messages)
                } else {
                    state.value = MessageState.MsgListFailure
                }
            }
            .onFailure { throwable ->
                LogHelper.logThrowable("MsgViewModel", throwable)
                state.value = MessageState.MsgListFailure
            }
    }

    fun backupSelectedMsgs(
        fileNm: String,
        selectedMsgs: ArrayList<MessageEntry>
    ): Job =
        viewModelScope.launch(dispatchers.trailingFlow) {
            state.value = MessageState.BackupInProgress
            // A null output location ends the backup as a failure without attempting any write.
            val outputUri = repository.getOutputFilePath(fileNm)
            if (outputUri != null) {
                runCatching {
                    repository.writeSmsBackup(selectedMsgs, outputUri)
                }
                    .onSuccess { writeResult ->
                        when (writeResult) {
                            AppUtils.BackupResult.BACKUP_OK -> {
                                // Success carries the display name resolved from the written
                                // location, not fileNm as passed in.
                                state.value = MessageState.MsgBackupSuccess(ContentSourceLoader.displayName(getApplication(), outputUri))
                            }

                            AppUtils.BackupResult.BACKUP_OUT_OF_SPACE -> {
                                state.value = MessageState.MsgBackupOutOfSpace
                            }

                            else -> {
                                state.value = MessageState.MsgBackupFailure
                            }
                        }
                    }
                    .onFailure { throwable ->
                        LogHelper.logThrowable("MsgViewModel", throwable)
                        state.value = MessageState.MsgBackupFailure
                    }
            } else {
                state.value = MessageState.MsgBackupFailure
            }
        }

    fun deleteSelectedMsgs(
        selectedMsgs: ArrayList<MessageEntry>
    ): Job =
        viewModelScope.launch(dispatchers.trailingFlow) {
            // Without READ_SMS granted, only PermissionDenied is emitted; DeleteInProgress is
            // never set and nothing is deleted.
            if (
                ContextCompat.checkSelfPermission(
                    getApplication(),
                    Manifest.permission.READ_SMS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                state.value = MessageState.PermissionDenied
                return@launch
            }

            state.value = MessageState.DeleteInProgress
            runCatching {
                val deletedMsgs = arrayListOf<Int>()
                // Each message gets its own delete call matching its _id; for example, ids 5 and 9
                // give two calls, and if only 5 removed a row the success carries [5].
                for (item in selectedMsgs) {
                    val uri = Uri.parse("content://sms/")
                    val rowsDeleted = getApplication<Application>().contentResolver.delete(
                        uri,
                        "_id == ${item.id}",
                        null
                    )
                    if (rowsDeleted > 0) {
                        // An exception on any item stops the loop and reports MsgDeleteFailure, so
                        // rows already removed are not listed in any success.
                        deletedMsgs.add(item.id!!.toInt())
                    }
                }
                deletedMsgs
            }
                .onSuccess { deletedMsgs ->
                    state.value = MessageState.MsgDeleteSuccess(deletedMsgs)
                }
                .onFailure { throwable ->
                    LogHelper.logThrowable("MsgViewModel", throwable)
                    state.value = MessageState.MsgDeleteFailure
                }
        }

}
