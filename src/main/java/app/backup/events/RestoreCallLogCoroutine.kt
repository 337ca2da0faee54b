/*
 * Restores the call log from a backup file on the given dispatcher, then reports the outcome to
 * the caller as one BackupEvent.
 */
package app.backup.events

import app.contacts.AppUtils
import app.contacts.CallHistoryHelper
import app.contacts.ProgressListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun restoreCallLogCoroutine(
    scope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
    callLogSource: CallHistoryHelper,
    path: String?,
    progressListener: ProgressListener,
    events: (BackupEvent) -> Unit,
) {
    // A null or empty path sends CallLogRestoreFail with NO_RECORD, and the helper is never read.
    if (path.isNullOrEmpty()) {
        events(BackupEvent.CallLogRestoreFail(AppUtils.RestoreResult.NO_RECORD))
        return
    }

    // Calling await straight after async suspends until the read ends. If the read throws, await
    // rethrows and no event is sent.
    val restoreResult = scope.async(ioDispatcher) {
            restoreCallLogFromFile(callLogSource, path, progressListener)
    }.await()

    // The helper's RestoreResult is passed on unchanged.
    events(BackupEvent.CallLogRestoreComplete(restoreResult))
}
