/*
 * Hands the message restore to readMsgData, passing the path and listener straight through and
 * returning its RestoreResult.
 */
package app.backup.events

import app.contacts.AppUtils
import app.contacts.MsgHelper
import app.contacts.ProgressListener

suspend fun restoreMessagesFromFile(
    msgHelper: MsgHelper,
    path: String,
    progressListener: ProgressListener,
): AppUtils.RestoreResult {
    return msgHelper.readMsgData(path, progressListener)
}
