/*
 * Restores messages from a backup file on the given dispatcher, then reports the outcome to the
 * caller as one BackupEvent.
 */
package app.backup.events

import app.contacts.AppUtils
import app.contacts.MsgHelper
import app.contacts.ProgressListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun restoreMessagesCoroutine(
    scope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
    msgHelper: MsgHelper,
    path: String?,
    progressListener: ProgressListener,
    events: (BackupEvent) -> Unit,
) {
    // A null or empty path sends MSGRestoreFail with NO_RECORD, and the helper is never read.
    if (path.isNullOrEmpty()) {
        events(BackupEvent.MSGRestoreFail(AppUtils.RestoreResult.NO_RECORD))
        return
    }

    // Calling await straight after async suspends until the read ends. If the read throws, no
    // event is sent. Otherwise the result goes out unchanged.
    val restoreResult = scope.async(ioDispatcher) {
        restoreMessagesFromFile(msgHelper, path, progressListener)
    }.await()

    events(BackupEvent.MSGRestoreComplete(restoreResult))
}
