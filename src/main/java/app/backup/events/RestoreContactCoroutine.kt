/*
 * Imports contacts from a backup file on the given dispatcher. It maps the importer's ImportResult
 * to a RestoreResult and reports the result to the caller as one BackupEvent.
 */
package app.backup.events

import app.contacts.AppUtils
import app.contacts.ProgressListener
import app.contacts.VcfImporter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun restoreContactCoroutine(
    scope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
    vcfImporter: VcfImporter,
    path: String?,
    name: String,
    progressListener: ProgressListener,
    events: (BackupEvent) -> Unit,
) {
    // Only this early exit uses ContactRestoreFail. Every import outcome below, including failure,
    // is sent as ContactRestoreComplete.
    if (path.isNullOrEmpty()) {
        events(BackupEvent.ContactRestoreFail(AppUtils.RestoreResult.NO_RECORD))
        return
    }

    // Calling await straight after async suspends until the import ends. If the import throws,
    // await rethrows and no event is sent.
    val restoreResult = scope.async(ioDispatcher) {
        restoreContactsFromFile(vcfImporter, path, name, progressListener)
    }.await()

    // The mapping is IMPORT_OK to RESTORE_OK and IMPORT_CANCELLED to RESTORE_CANCELLED. Every
    // other ImportResult becomes RESTORE_FAIL, so a new ImportResult value falls into failure.
    when (restoreResult) {
        VcfImporter.ImportResult.IMPORT_OK -> events(
            BackupEvent.ContactRestoreComplete(AppUtils.RestoreResult.RESTORE_OK)
        )
        VcfImporter.ImportResult.IMPORT_CANCELLED -> events(
            BackupEvent.ContactRestoreComplete(AppUtils.RestoreResult.RESTORE_CANCELLED)
        )
        else -> events(BackupEvent.ContactRestoreComplete(AppUtils.RestoreResult.RESTORE_FAIL))
    }
}
