/*
 * Models backup and restore progress for contacts, messages, call logs and calendar entries as one
 * closed set of events. Each data kind has a start, complete and fail case for backup and for
 * restore. Backup completions carry a file name plus AppUtils.BackupResult, and restore cases
 * carry AppUtils.RestoreResult. Because the class is sealed, a `when` used as an expression over
 * it must cover every case.
 */
package app.backup.events

import android.net.Uri
import app.contacts.AppUtils

sealed class BackupEvent{
    /**
     * Singleton with no payload, so equality is identity.
     */
    object BackupIdle : BackupEvent()

    /**
     * Unlike the message, call-log and calendar starts, the contact start takes no nullable
     * fileUri.
     */
    object ContactStartBackup : BackupEvent()
    data class ContactBackupComplete(val fileName : String, val result: AppUtils.BackupResult) : BackupEvent()
    data class ContactBackupFail(val result: AppUtils.BackupResult) : BackupEvent()

    data class MSGStartBackup(val fileUri: Uri?): BackupEvent()
    data class MSGBackupComplete(val fileName : String, val result: AppUtils.BackupResult) : BackupEvent()
    /**
     * The message, call-log and calendar failures repeat the nullable Uri, but the contact failure
     * does not.
     */
    data class MSGBackupFail(val fileUri: Uri?, val result: AppUtils.BackupResult) : BackupEvent()

    data class CallLogStartBackup(val fileUri: Uri?) : BackupEvent()
    data class CallLogBackupComplete(val fileName : String, val result: AppUtils.BackupResult) : BackupEvent()
    data class CallLogBackupFail(val fileUri: Uri?, val result: AppUtils.BackupResult) : BackupEvent()

    data class CalendarStartBackup(val fileUri: Uri?) : BackupEvent()
    data class CalendarBackupComplete(val fileName : String, val result: AppUtils.BackupResult) : BackupEvent()
    data class CalendarBackupFail(val fileUri: Uri?, val result: AppUtils.BackupResult) : BackupEvent()


    /**
     * Carries only an Int and is not tied to any one data kind.
     */
    data class TotalCounts(val counts:Int): BackupEvent()

    /**
     * Restore starts are payload-free objects.
     */
    object MSGRestoreStart : BackupEvent()
    data class MSGRestoreFail(val result: AppUtils.RestoreResult) : BackupEvent()
    data class MSGRestoreComplete(val result: AppUtils.RestoreResult) : BackupEvent()


    object CalendarRestoreStart : BackupEvent()
    data class CalendarRestoreFail(val result: AppUtils.RestoreResult) : BackupEvent()
    data class CalendarRestoreComplete(val result: AppUtils.RestoreResult) : BackupEvent()

    object ContactRestoreStart : BackupEvent()
    data class ContactRestoreFail(val result: AppUtils.RestoreResult) : BackupEvent()
    data class ContactRestoreComplete(val result: AppUtils.RestoreResult) : BackupEvent()


    object CallLogRestoreStart : BackupEvent()
    data class CallLogRestoreFail(val result: AppUtils.RestoreResult) : BackupEvent()
    data class CallLogRestoreComplete(val result: AppUtils.RestoreResult) : BackupEvent()
}
