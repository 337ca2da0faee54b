/*
 * Hands the call log restore to readCallLogData, passing the path and listener straight through
 * and returning its RestoreResult unchanged.
 */
package app.backup.events

import app.contacts.AppUtils
import app.contacts.CallHistoryHelper
import app.contacts.ProgressListener

suspend fun restoreCallLogFromFile(
    callLogSource: CallHistoryHelper,
    path: String,
    progressListener: ProgressListener,
): AppUtils.RestoreResult {
    return callLogSource.readCallLogData(path, progressListener)
}
