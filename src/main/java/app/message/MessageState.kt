/*
 * Closed set of states that the list, backup and delete operations publish; each has an
 * in-progress object, a success carrying its payload and one or more failure objects.
 */
package app.message

import app.model.MessageEntry

sealed class MessageState {
    object Idle : MessageState()
    object Loading : MessageState()
    data class MsgListSuccess(val messages: ArrayList<MessageEntry>) : MessageState()
    object MsgListFailure : MessageState()

    object BackupInProgress : MessageState()
    data class MsgBackupSuccess(val fileName: String) : MessageState()
    object MsgBackupFailure : MessageState()
    object MsgBackupOutOfSpace : MessageState()

    object DeleteInProgress : MessageState()
    data class MsgDeleteSuccess(val ids: ArrayList<Int>) : MessageState()
    object MsgDeleteFailure : MessageState()
    /**
     * Reported only by deletion, when READ_SMS is not granted.
     */
    object PermissionDenied : MessageState()
}
