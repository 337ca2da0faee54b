package app.backup.workers

import android.net.Uri
import app.contacts.AppUtils

/**
 * Outcome of one scheduled backup run in BackupViewModel. Each data type has its own success and
 * failure state; a failure carries the reason in state and, where one was obtained, the
 * destination it failed at.
 */
sealed class BackupResult {
    object Idle : BackupResult()
    data class CalendarSuccess(val fileName: String, val result: AppUtils.BackupResult) : BackupResult()
    data class CalendarFailure(val failedAt: Uri?, val state: AppUtils.BackupResult) : BackupResult()
    data class CallLogSuccess(val fileName: String, val result: AppUtils.BackupResult) : BackupResult()
    data class CallLogFailure(val failedAt: Uri?, val state: AppUtils.BackupResult) : BackupResult()
    data class ContactSuccess(val fileName: String, val state: AppUtils.BackupResult) : BackupResult()
    data class ContactFailure(val state: AppUtils.BackupResult) : BackupResult()
    data class MessageSuccess(val fileName: String, val result: AppUtils.BackupResult) : BackupResult()
    data class MessageFailure(val failedAt: Uri?, val state: AppUtils.BackupResult) : BackupResult()
}
