package calllogs

import app.model.CallLogEntry

/**
 * The states of the call-log screen. Each operation moves through an in-progress state to one
 * outcome state, and observers see only the latest value.
 */
sealed class ViewState {
    object Loading : ViewState()
    data class Loaded(val callLogs: ArrayList<CallLogEntry>) : ViewState() {
        fun value(): ArrayList<CallLogEntry> = callLogs
    }
    object Error : ViewState()

    object CreatingBackup : ViewState()
    data class BackupReady(val filePath: String) : ViewState()
    object BackupFailed : ViewState()
    object OutOfSpace : ViewState()

    object Deleting : ViewState()
    data class Deleted(val deletedCount: ArrayList<Int>) : ViewState()
    object Failed : ViewState()
    object NeedPermission : ViewState()
}
